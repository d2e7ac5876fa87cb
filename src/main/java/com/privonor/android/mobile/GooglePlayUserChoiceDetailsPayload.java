package com.privonor.android.mobile;

/**
 * A Google Play user choice, which the unsupported Google Play modes drop.
 */
final class GooglePlayUserChoiceDetailsPayload {
}
