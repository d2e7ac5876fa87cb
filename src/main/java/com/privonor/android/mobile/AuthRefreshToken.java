/*
 * Wraps an AuthToken in its own type and adds no behaviour.
 */
package com.privonor.android.mobile;

final class AuthRefreshToken {
    public final AuthToken authToken;

    AuthRefreshToken(AuthToken authToken) {
        this.authToken = authToken;
    }
}
