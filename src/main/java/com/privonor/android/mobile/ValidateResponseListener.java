/*
 * Callback giving a billing result together with the purchase token it concerns.
 */
package com.privonor.android.mobile;

public interface ValidateResponseListener {
    void onValidateResponse(BillingResult billingResult, String purchaseToken);
}
