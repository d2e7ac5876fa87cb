/*
 * Receives an acknowledge request's BillingResult; single method, so a lambda fits.
 */
package com.privonor.android.mobile;

interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
