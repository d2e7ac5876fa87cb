/*
 * Single-method callback that is handed the BillingResult of billing setup.
 */
package com.privonor.android.mobile;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
