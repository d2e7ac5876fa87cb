/*
 * Holds one shared product-details future with a count of its holders. It never changes in place:
 * the inc and dec methods return new instances, and dec returns empty when the last holder lets
 * go.
 */
package com.privonor.android.mobile;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

final class QueryProductsDetailsRequest {

    public final CompletableFuture<Either<BillingResult, List<ProductDetails>>> future;
    public final int refCount;

    public Optional<QueryProductsDetailsRequest> withDecRefCount() {
        // A count of 2 becomes 1. A count of 1 becomes empty, which signals that the future is no
        // longer referenced.
        if  (refCount > 1)
            return Optional.of(new QueryProductsDetailsRequest(future, refCount - 1));
        return Optional.empty();
    }
    public QueryProductsDetailsRequest withIncRefCount() {
        return new QueryProductsDetailsRequest(future, refCount + 1);
    }


    QueryProductsDetailsRequest(CompletableFuture<Either<BillingResult, List<ProductDetails>>> future) {
        this(future, 1);
    }
    private QueryProductsDetailsRequest(CompletableFuture<Either<BillingResult, List<ProductDetails>>> future, int refCount)
    {
        this.future = future;
        this.refCount = refCount;
    }
}
