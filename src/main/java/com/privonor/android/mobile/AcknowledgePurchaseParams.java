/*
 * Package-private parameter type for acknowledging a purchase; it holds no fields.
 */
package com.privonor.android.mobile;

final class AcknowledgePurchaseParams {
}
