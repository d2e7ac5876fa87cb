/*
 * A parameter type without fields, so an instance carries no settings.
 */
package com.privonor.android.mobile;

final class GetBillingConfigParams {
}
