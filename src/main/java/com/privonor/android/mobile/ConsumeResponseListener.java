/*
 * Callback giving a billing result together with the purchase token it concerns.
 */
package com.privonor.android.mobile;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
