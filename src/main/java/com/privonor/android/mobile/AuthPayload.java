package com.privonor.android.mobile;

/**
 * The outcome of an authentication. A new token (WithNewToken) still has to be handed to the store
 * and inventory; an old one already has been.
 */
class AuthPayload {
    public final AuthenticatorWithToken authenticatorWithToken;

    /**
     * Private, so only the two factories create payloads; callers tell a new token from an old one
     * by checking instanceof WithNewToken.
     */
    private AuthPayload(final AuthenticatorWithToken authenticatorWithToken) {
        this.authenticatorWithToken = authenticatorWithToken;
    }

    static AuthPayload forNewToken(final AuthenticatorWithToken authenticatorWithToken) {
        return new WithNewToken(authenticatorWithToken);
    }

    static AuthPayload forOldToken(final AuthenticatorWithToken authenticatorWithToken) {
        return new AuthPayload(authenticatorWithToken);
    }

    static final class WithNewToken extends AuthPayload {
        private WithNewToken(final AuthenticatorWithToken authenticatorWithToken) {
            super(authenticatorWithToken);
        }
    }
}
