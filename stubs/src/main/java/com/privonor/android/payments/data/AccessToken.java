// Stand-in for the payments SDK's access token (com.privonor.android.payments): the token that opens
// the payment screen for one order.
package com.privonor.android.payments.data;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) { this.token = token; }

    public String getToken() { return token; }

    @Override
    public String toString() { return token; }
}
