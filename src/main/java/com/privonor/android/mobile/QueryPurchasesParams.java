/*
 * Holds the product type of a purchases query, set through a chaining builder. The annotation
 * marks the string as one of BillingClient.ProductType's values, and a type that was never set
 * stays null.
 */
package com.privonor.android.mobile;

public final class QueryPurchasesParams {
    private final @BillingClient.ProductType String productType;

    private QueryPurchasesParams(final String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public @BillingClient.ProductType String getProductType() {
        return productType;
    }

    public static final class Builder {
        private String productType;

        private Builder() {
        }

        public Builder setProductType(final @BillingClient.ProductType String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }
}
