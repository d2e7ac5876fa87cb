package com.privonor.android.mobile;

/**
 * A Google Play purchases update, which the unsupported Google Play modes drop.
 */
final class GooglePlayPurchasesUpdatePayload {
}
