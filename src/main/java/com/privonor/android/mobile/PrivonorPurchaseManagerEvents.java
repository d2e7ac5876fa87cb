/*
 * Serves purchases from the event manager's event list instead of a separate purchase service. The
 * constructor registers a listener that reports payments whose invoice id was recorded by
 * completeBillingFlow and asks for mangled order-paid events to be consumed. query turns the
 * current event list into purchases and shares one in-flight future among callers, and consume
 * uses that result to find the purchase matching the token's ids and consumes its event through
 * the event manager. Event ids that are being consumed or have been consumed are tracked so the
 * same purchase event is not selected twice.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;
import android.util.Pair;

import com.privonor.android.payments.XPayments;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

final class PrivonorPurchaseManagerEvents extends PrivonorPurchaseManager {
    /**
     * pendingIds holds event ids whose consumption was started and not yet reported as succeeded;
     * consumedIds holds finished ones until a query no longer returns them.
     */
    private static final class ConsumedEvents {
        public final Set<Integer> pendingIds = new HashSet<>();
        public final Set<Integer> consumedIds = new HashSet<>();
    }

    /**
     * Provides the events that become purchases and performs the server-side consumption.
     */
    private final PrivonorEventManager eventManager;

    /*
     An invoice ID is stored when a billing flow completes.
     It gets removed when a matching purchase event is received.
     */
    private final Set<Long> expectedInvoiceIds = new HashSet<>();

    /**
     * Query future shared by concurrent query and consume calls while it runs; it is reset on the
     * main thread once it completes.
     */
    private CompletableFuture<Either<BillingResult, QueryResult>> purchasesFuture = null;

    /*
     Keeps track of purchase event IDs that are being consumed or have been consumed,
     so that they are not offered for consumption again.
     */
    private final ConsumedEvents consumedEvents = new ConsumedEvents();
    /**
     * Taken on the main thread when a finished consumption moves its id from pending to consumed.
     */
    private final Object consumedEventsLock = new Object();
    /**
     * Guards expectedInvoiceIds and the check-and-create of purchasesFuture.
     */
    private final Object stateLock = new Object();

    /**
     * The listener is registered at once and stays registered for the manager's lifetime; nothing
     * here removes it.
     */
    PrivonorPurchaseManagerEvents(
            final PrivonorEventManager eventManager,
            final Consumer<Either<Error, Purchase>> purchaseUpdatedCallback
    ) {
        this.eventManager = eventManager;

        // Payment events are used directly, order-paid events are unwrapped to their payment
        // unless mangled, and any other event type gets an empty result so later listeners can
        // take it.
        final PrivonorEventManager.IListener eventListener = (final PrivonorEvent event) -> {
            final PrivonorEvent.Payment payment;

            if (event instanceof PrivonorEvent.Payment) {
                payment = (PrivonorEvent.Payment)event;
            } else if (event instanceof PrivonorEvent.OrderPaid) {
                final PrivonorEvent.OrderPaid orderPaid = (PrivonorEvent.OrderPaid)event;

                if (orderPaid.isMangled()) {
                    Logger.debug(
                        String.format(
                            Locale.getDefault(),
                            "Found a mangled purchase event, consuming right away " +
                                "(id=%d order_id=%d invoice_id=%d sku=%s)",
                            orderPaid.getId(),
                            orderPaid.getOrderId(),
                            orderPaid.getInvoiceId(),
                            orderPaid.getItem().skuNe.getString()
                        )
                    );

                    // The event manager consumes this event after dispatch, and nothing is
                    // reported to the purchase callback.
                    return Optional.of(PrivonorEventManager.ListenerResult.CONSUME);
                } else {
                    payment = orderPaid.getEvent();
                }
            } else {
                payment = null;
            }

            if (payment != null) {
                boolean shouldReport;

                // remove is true only the first time an invoice id is matched, so each recorded
                // billing flow yields at most one report; with invoice 42 recorded, the first
                // payment for 42 is reported and a later one for 42 is only marked handled.
                synchronized (stateLock) {
                    /*
                     Only expected invoices are reported, but the payment
                     event is marked as handled either way.
                     */
                    shouldReport = expectedInvoiceIds.remove(payment.getInvoiceId());
                }

                if (shouldReport) {
                    final PrivonorEvent.Payment eventPayment = payment;

                    // Report the purchase on the main thread.
                    MainThreadScheduler.schedule(
                        () -> {
                            // A failed conversion is still passed to the callback, as a Left.
                            final Either<Error, Purchase> purchaseMaybe = eventPayment.toPurchase();

                            purchaseUpdatedCallback.accept(purchaseMaybe);
                        }
                    );
                }

                // Payment events stop here whether or not they were reported, so later listeners
                // never see them.
                return Optional.of(PrivonorEventManager.ListenerResult.HANDLED);
            }

            return Optional.empty();
        };
        eventManager.addListener(eventListener);
    }

    /**
     * The token, params and stopwatch are not used; the result depends only on the event list.
     */
    @Override
    public CompletableFuture<Either<BillingResult, QueryResult>> query(
            AuthToken authToken,
            QueryPurchasesParams params,
            ThreadPool threadPool,
            Consumer<StartStopWatch> startStopWatchControl
    ) {
        return queryImpl(threadPool);
    }

    @Override
    public CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> consume(
            final AuthToken authToken,
            final ConsumeParams params,
            final DecodedPurchaseToken decodedInnerToken,
            final ThreadPool threadPool,
            final Consumer<StartStopWatch> startStopWatchControl
    ) {
        // Reads the original order id and invoice id from the token; a token that is not a
        // Privonor token or lacks either id gives a Left without querying. Otherwise the first
        // purchase whose event id is neither pending nor consumed, whose original order id equals
        // the token's original order id and whose order id equals the token's invoice id is
        // chosen.
        return OptionalUtils.<Pair<Long, Long>, CompletableFuture<Either<BillingResult, DecodedPurchaseToken>>>fold(
                decodedInnerToken.asPrivonor().flatMap(
                    privonorToken
                        -> privonorToken.getOriginalOrderId().flatMap(
                        (final Long orderId) -> privonorToken.getInvoiceId().map(invoiceId -> Pair.create(orderId, invoiceId))
                    )
                ),
                (final Pair<Long, Long> orderIds) -> FutureUtils.flatMapRight(
                    this.queryImpl(threadPool),
                    queryResult -> {
                        // Selection and marking happen in one synchronized block so two concurrent
                        // consumes of the same purchase cannot both pick it.
                        synchronized (this.consumedEvents) {
                            return FutureUtils.map(
                                OptionalUtils.<
                                        Integer,
                                        CompletableFuture<Either<Error, Integer>>
                                        >
                                    fold(
                                        queryResult
                                            .getPurchases()
                                            .stream()
                                            .filter(p -> p
                                                .getPurchaseEventId()
                                                .filter(id -> !this.consumedEvents.pendingIds.contains(id)
                                                    && !this.consumedEvents.consumedIds.contains(id)
                                                )
                                                .isPresent() && parseLong(p.getOriginalOrderId())
                                                .filter(id -> id.equals(orderIds.first))
                                                .isPresent() && parseLong(p.getOrderId())
                                                .filter(id -> id.equals(orderIds.second))
                                                .isPresent()
                                            )
                                            .findFirst()
                                            .flatMap(Purchase::getPurchaseEventId),
                                        (final Integer id) -> {
                                            // Marked pending before the event-manager call so
                                            // other consumes skip it; only the success branch
                                            // below moves it to consumedIds.
                                            this.consumedEvents.pendingIds.add(id);

                                            return FutureUtils.mapRight(
                                                this.eventManager.consumeEvent(id),
                                                ignored -> id,
                                                threadPool.getExecutorService()
                                            );
                                        },
                                        () -> FutureUtils.completedAsLeft(
                                            Error.of(
                                                "Tried to consume an unknown purchase (originalOrderId=%d invoiceId=%d purchaseToken=%s)",
                                                orderIds.first,
                                                orderIds.second,
                                                params.getPurchaseToken()
                                            )
                                        )
                                    ),
                                either -> either.mapBoth(
                                    Error::toBillingResult,
                                    id -> {
                                        // On success the id moves from pending to consumed on the
                                        // main thread, and an id missing from pending or already
                                        // consumed is only logged. Errors are mapped to a
                                        // BillingResult by Error::toBillingResult.
                                        MainThreadScheduler.schedule(() -> {
                                            synchronized (this.consumedEventsLock) {
                                                if (!this.consumedEvents.pendingIds.remove(id)) {
                                                    Logger.error(
                                                        Error.of(
                                                            "A pending consumed purchase event ID not found (id=%d)",
                                                            id
                                                        )
                                                    );
                                                } else if (!this.consumedEvents.consumedIds.add(id)) {
                                                    Logger.error(
                                                        Error.of(
                                                            "A pending consumed purchase event ID is already marked as completed (id=%d)",
                                                            id
                                                        )
                                                    );
                                                } else {
                                                    Logger.debug(
                                                        String.format(
                                                            Locale.getDefault(),
                                                            "Successfully consumed a purchase event (id=%d)",
                                                            id
                                                        )
                                                    );
                                                }
                                            }
                                        });

                                        // The caller gets back the same decoded token it passed
                                        // in.
                                        return decodedInnerToken;
                                    }
                                ),
                                threadPool.getExecutorService()
                            );
                        }
                    },
                    threadPool.getExecutorService()
                ),
                () -> FutureUtils.completedAsLeft(
                        Error
                            .of(
                                "Expected a valid Privonor purchase token (purchaseToken=%s)",
                                params.getPurchaseToken()
                            )
                            .toBillingResult()
                )
        );
    }

    /**
     * Records the invoice id only when it is non-empty and parses as a long; the listener later
     * reports the matching payment through the purchase callback. The method returns an empty
     * Optional whatever the input.
     */
    @Override
    public Optional<Either<BillingResult, List<Purchase>>> completeBillingFlow(
            XPayments.Result result,
            OrderInfo orderInfo,
            ICreateBillingFlowResultCallback callback
    ) {
        synchronized (stateLock) {
            NonEmptyString
                .of(result.getInvoiceId())
                .flatMap((final NonEmptyString invoiceId) -> parseLong(invoiceId.getString()))
                .ifPresent(expectedInvoiceIds::add);
        }

        return Optional.empty();
    }

    /**
     * Returns the in-flight future when one exists; otherwise maps the event manager's current
     * events into purchases, with errors converted to BillingResult.
     */
    private CompletableFuture<Either<BillingResult, QueryResult>> queryImpl(final ThreadPool threadPool) {
        synchronized (stateLock) {
            final CompletableFuture<Either<BillingResult, QueryResult>> result;

            final CompletableFuture<Either<BillingResult, QueryResult>> pendingPurchasesFuture = purchasesFuture;

            if (pendingPurchasesFuture != null) {
                return pendingPurchasesFuture;
            }

            result = FutureUtils.mapBoth(
                    eventManager.getEvents(),
                    Error::toBillingResult,
                    events -> {
                        // Uses the same classification as the listener; mangled order-paid events
                        // and other event types are skipped, and payments whose conversion fails
                        // are logged and dropped.
                        final QueryResult queryResult = new QueryResult(
                                events.stream()
                                        .map(
                                                (final PrivonorEvent event) -> {
                                                    final PrivonorEvent.Payment payment;

                                                    if (event instanceof PrivonorEvent.Payment) {
                                                        payment = (PrivonorEvent.Payment) event;
                                                    } else if (event instanceof PrivonorEvent.OrderPaid) {
                                                        final PrivonorEvent.OrderPaid orderPaid = (PrivonorEvent.OrderPaid) event;

                                                        payment = orderPaid.isMangled() ? null : orderPaid.getEvent();
                                                    } else {
                                                        payment = null;
                                                    }

                                                    return payment != null
                                                            ? payment
                                                            .toPurchase()
                                                            .getRightOr((final Error error) -> {
                                                                Logger.errorD(error);

                                                                return null;
                                                            })
                                                            : null;
                                                }
                                        )
                                        .filter(Objects::nonNull)
                                        .collect(Collectors.toList())
                        );

                        // Forgets consumed ids that no longer appear among the purchases; for
                        // example consumed {5, 7} and purchase event ids {7} leave consumedIds as
                        // {7}.
                        synchronized (consumedEvents) {
                            consumedEvents.consumedIds.removeIf(
                                id -> queryResult
                                    .getPurchases()
                                    .stream()
                                    .noneMatch(
                                        purchase -> purchase.getPurchaseEventId().get().equals(id)
                                    )
                            );
                        }

                        return queryResult;
                    },
                    threadPool.getExecutorService()
                );

            // Stored before the completion hook is attached, so the hook can compare against it.
            purchasesFuture = result;

            // After the result completes, purchasesFuture is cleared on the main thread so the
            // next query builds a new future from fresh events.
            FutureUtils.ifCompleted(
                    result,
                    ignored -> MainThreadScheduler.schedule(
                            () -> {
                                synchronized (this) {
                                    if (purchasesFuture != result) {
                                        Logger.errorD("Wrong purchases future");
                                    }

                                    purchasesFuture = null;
                                }
                            }
                    ),
                    threadPool.getExecutorService()
            );

            return result;
        }
    }

    /**
     * Returns empty for null, empty or unparsable input; for example "123" gives 123, while "12a"
     * and values beyond the long range give empty.
     */
    private static Optional<Long> parseLong(final String s) {
        if (TextUtils.isEmpty(s)) {
            return Optional.empty();
        } else {
            try {
                return Optional.of(Long.parseLong(s));
            } catch (final Exception e) {
                return Optional.empty();
            }
        }
    }
}
