/*
 * Collects the products of a product details query through nested builders. Product.Builder sets
 * one id, Builder takes the list of products, and build hands that list to the params.
 * getSignature reduces the query to its product ids in order. Signature compares those ids by
 * value, so two params with the same ids in the same order give equal signatures with equal
 * hashes.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class QueryProductDetailsParams {
    private final List<Product> productList;

    private QueryProductDetailsParams(final List<Product> productList) {
        this.productList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<Product> getProductList() {
        return productList;
    }

    /** Identifies the query by its product ids, so that equal queries can share one request. */
    Signature getSignature() {
        // Order matters here: ids [a, b] and [b, a] give unequal signatures, because List equality
        // is ordered. A product with a null id adds a null entry to the list.
        return new Signature(productList.stream().map(Product::getProductId).collect(Collectors.toList()));
    }

    public static final class Builder {
        /**
         * Starts empty, so params built without setProductList have an empty product list rather
         * than null.
         */
        private List<Product> productList = new ArrayList<>();

        private Builder() {
        }

        public Builder setProductList(final List<Product> productList) {
            // Copies the caller's list, so later changes to that list don't reach the builder.
            // Passing a null list throws here.
            this.productList = new ArrayList<>(productList);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productList);
        }
    }

    public static final class Product {
        private final String productId;

        private Product(final String productId) {
            this.productId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getProductId() {
            return productId;
        }

        public static final class Builder {
            private String productId;

            private Builder() {
            }

            public Builder setProductId(final String productId) {
                this.productId = productId;
                return this;
            }

            public Product build() {
                return new Product(productId);
            }
        }
    }

    /**
     * A value type over the id list. equals and hashCode both delegate to the list, so the two
     * stay consistent with each other.
     */
    static final class Signature {
        private final List<String> productIds;

        private Signature(final List<String> productIds) {
            this.productIds = productIds;
        }

        @Override
        public boolean equals(final Object other) {
            return other instanceof Signature && Objects.equals(productIds, ((Signature) other).productIds);
        }

        @Override
        public int hashCode() {
            return productIds.hashCode();
        }

        @Override
        public String toString() {
            // Prints the same way as the list does, for example [a, b].
            return String.valueOf(productIds);
        }
    }
}
