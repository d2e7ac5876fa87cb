/*
 * Base contract for purchase back ends, which record completed billing flows, answer purchase
 * queries and consume purchases. Queries and consumption report asynchronously with a
 * BillingResult on the left of an Either when they fail.
 */
package com.privonor.android.mobile;

import com.privonor.android.payments.XPayments;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/*
  Services purchase interactions such as queries, outer purchase status checking and consumption.
 */
abstract class PrivonorPurchaseManager {
    /**
     * Holds the list passed to the constructor and returns that same list from getPurchases.
     */
    public static final class QueryResult {
        private final List<Purchase> purchases;

        QueryResult(final List<Purchase> purchases) {
            this.purchases = purchases;
        }

        List<Purchase> getPurchases() {
            return purchases;
        }
    }

    /**
     * Passed to completeBillingFlow; given an order and its invoice id, it produces either a
     * billing error or purchases.
     */
    interface ICreateBillingFlowResultCallback {
        Either<BillingResult, List<Purchase>> onCreateBillingFlowResult(
                final OrderInfo orderInfo,
                final long invoiceId
        );
    }

    /**
     * Called with the payment result of a finished billing flow; the Optional lets an
     * implementation return nothing when purchases are delivered by another route.
     */
    public abstract Optional<Either<BillingResult, List<Purchase>>> completeBillingFlow(
            final XPayments.Result result,
            final OrderInfo orderInfo,
            final ICreateBillingFlowResultCallback callback
    );

    /**
     * Asynchronous purchase query; the stopwatch consumer is handed to implementations that want
     * to time the work.
     */
    public abstract CompletableFuture<Either<BillingResult, QueryResult>> query(
            final AuthToken authToken,
            final QueryPurchasesParams params,
            final ThreadPool threadPool,
            final Consumer<StartStopWatch> startStopWatchControl
    );

    /**
     * Asynchronous consumption of the purchase identified by the decoded token; on success an
     * implementation returns a DecodedPurchaseToken.
     */
    public abstract CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> consume(
            final AuthToken authToken,
            final ConsumeParams params,
            final DecodedPurchaseToken decodedInnerToken,
            final ThreadPool threadPool,
            final Consumer<StartStopWatch> startStopWatchControl
    );
}
