/*
 * Callback giving a billing result together with an authentication token.
 */
package com.privonor.android.mobile;

public interface IAuthenticationTokenCallback {
    void onAuthenticationTokenReceived(BillingResult billingResult, AuthToken authToken);
}
