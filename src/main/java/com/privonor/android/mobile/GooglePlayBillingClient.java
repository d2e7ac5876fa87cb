package com.privonor.android.mobile;

/**
 * Stands for the Google Play billing client of the Google Play integration modes, which this SDK
 * does not support.
 */
final class GooglePlayBillingClient {
}
