package com.privonor.android.mobile;

/**
 * The obfuscated account and profile ids that a purchase flow was given.
 */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    /**
     * Package-private, so only this package creates these; neither id is checked and either may be
     * null.
     */
    AccountIdentifiers(final String obfuscatedAccountId, final String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
