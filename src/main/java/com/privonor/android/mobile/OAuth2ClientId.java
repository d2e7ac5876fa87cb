package com.privonor.android.mobile;

/**
 * The id of an OAuth 2.0 client of a login project.
 */
public final class OAuth2ClientId {
    private final int value;

    /**
     * Any int is accepted as it is, with no range check.
     */
    public OAuth2ClientId(final int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
