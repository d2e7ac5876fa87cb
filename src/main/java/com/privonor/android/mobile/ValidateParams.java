/*
 * Holds one purchase token for a validate call. The token is set through a builder whose setter
 * returns the builder for chaining, and build passes on the current token as it is, which is null
 * if it was never set.
 */
package com.privonor.android.mobile;

public final class ValidateParams {
    private final String purchaseToken;

    private ValidateParams(final String purchaseToken) {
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

        public ValidateParams build() {
            return new ValidateParams(purchaseToken);
        }
    }
}
