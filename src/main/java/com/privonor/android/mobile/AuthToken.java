package com.privonor.android.mobile;

/**
 * A token that signs the user in to the store and inventory.
 */
public final class AuthToken {
    /**
     * Only the text of the token is kept.
     */
    private final NonEmptyString token;

    private AuthToken(final NonEmptyString token) {
        this.token = token;
    }

    /**
     * Performs no checks beyond what NonEmptyString allows.
     */
    public static AuthToken of(final NonEmptyString token) {
        return new AuthToken(token);
    }

    public String getToken() {
        return token.getString();
    }
}
