/*
 * Receives either the created billing client or a result describing why creation failed.
 */
package com.privonor.android.mobile;

public interface IBillingClientCreateListener {
    void onBillingClientCreated(BillingClient billingClient);

    void onBillingClientCreateFailed(BillingResult billingResult);
}
