/*
 * Receives a BillingResult together with a billing config typed only as Object.
 */
package com.privonor.android.mobile;

interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, Object billingConfig);
}
