/*
 * Single-method callback for an advertising id result, so a lambda fits.
 */
package com.lorsanix.android;

public interface AdvertisingIdCallback {
    void onResult(String advertisingId);
}
