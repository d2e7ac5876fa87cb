/*
 * Holds one purchase token for a consume call. The token is set through a builder whose setter
 * returns the builder for chaining, and build passes on whatever token was set, which is null if
 * the setter was never called.
 */
package com.privonor.android.mobile;

public final class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(final String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(final String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
