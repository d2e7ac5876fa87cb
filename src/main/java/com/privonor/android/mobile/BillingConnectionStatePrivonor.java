/*
 * Models each billing connection state as its own class, so callers can tell states apart by type
 * and act on that. Closed, Connecting, Disconnected and Connected hold no data and are lazily
 * created singletons. Authenticated carries the purchase manager, optional event manager, auth
 * future, optional purchases query future and the Connected state it came from.
 * AuthenticatedWithProducts wraps an Authenticated, delegates those accessors to it, and adds a
 * fetched-items future and a products request map. Both authenticated states are immutable, so the
 * with… methods return a new state instead of changing the current one.
 */
package com.privonor.android.mobile;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class BillingConnectionStatePrivonor {
    /**
     * Common parent for the states that hold a live connection: Connected directly, and both
     * authenticated states through IAuthenticated.
     */
    public static abstract class IConnected extends IBillingConnectionStatePrivonor {
    }

    public static abstract class IAuthenticated extends IConnected {
        /**
         * Used where a caller needs either authenticated variant, such as wrong-state error
         * messages. It returns both concrete names as a single bracketed string.
         */
        public static String getStaticName() {
            return BillingConnectionStatePrivonor.IAuthenticated.Internal.ALL_JOINED_NAMES;
        }

        abstract PrivonorPurchaseManager getPurchaseManager();

        abstract Optional<PrivonorEventManager> getEventManager();

        /**
         * Both subclasses answer this from the same Authenticated data, because
         * AuthenticatedWithProducts reads it from its wrapped instance.
         */
        abstract CompletableFuture<Either<BillingResult, AuthPayload>> getAuthFuture();

        /**
         * Returns a copy of the same concrete kind with the auth future replaced, so a caller
         * holding only an IAuthenticated keeps the products data when one exists.
         */
        abstract IAuthenticated withAuthFutureI(
                CompletableFuture<Either<BillingResult, AuthPayload>> authFuture
        );

        abstract public Optional<CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>>> getPurchasesQueryFuture();

        abstract public IAuthenticated withPurchasesQueryFutureI(
                CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture
        );

        /**
         * Nested holder, so the name list is built on the first call to
         * IAuthenticated.getStaticName and not when the outer class loads.
         */
        private static final class Internal {
            public static final List<String> ALL_NAMES = Stream.of(
                    BillingConnectionStatePrivonor.Authenticated.getStaticName(),
                    BillingConnectionStatePrivonor.AuthenticatedWithProducts.getStaticName()
            ).collect(Collectors.toList());
            /**
             * Each element is a concrete class's getSimpleName, joined by ListUtils.reduceToString
             * with ", " and wrapped in square brackets.
             */
            public static final String ALL_JOINED_NAMES =
                    String.format("[%s]", ListUtils.reduceToString(ALL_NAMES, ", "));
        }
    }

    public static final class Authenticated extends IAuthenticated {
        private final PrivonorPurchaseManager purchaseManager;
        /**
         * May be null; getEventManager turns that into an empty Optional.
         */
        private final PrivonorEventManager eventManager;
        final CompletableFuture<Either<BillingResult, AuthPayload>> authFuture;
        /**
         * The Connected state this one was made from, kept unchanged by every with… copy.
         */
        public final Connected connected;

        /**
         * Null until withPurchasesQueryFuture supplies one, so getPurchasesQueryFuture is empty on
         * a freshly constructed instance.
         */
        public final CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture;

        public static String getStaticName() {
            return BillingConnectionStatePrivonor.Authenticated.class.getSimpleName();
        }

        Authenticated(
                Connected connected,
                CompletableFuture<Either<BillingResult, AuthPayload>> authFuture,
                PrivonorEventManager eventManager,
                PrivonorPurchaseManager purchaseManager
        ) {
            // New authenticated states begin with no purchases query; the private constructor is
            // reached only through the copy methods.
            this(connected, authFuture, eventManager, purchaseManager, null);
        }

        private Authenticated(
                Connected connected,
                CompletableFuture<Either<BillingResult, AuthPayload>> authFuture,
                PrivonorEventManager eventManager,
                PrivonorPurchaseManager purchaseManager,
                CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture
        ) {
            this.connected = connected;
            this.authFuture = authFuture;
            this.eventManager = eventManager;
            this.purchaseManager = purchaseManager;
            this.purchasesQueryFuture = purchasesQueryFuture;
        }

        
        @Override
        PrivonorPurchaseManager getPurchaseManager() {
            return purchaseManager;
        }

        
        @Override
        Optional<PrivonorEventManager> getEventManager() {
            return Optional.ofNullable(eventManager);
        }

        
        @Override
        CompletableFuture<Either<BillingResult, AuthPayload>> getAuthFuture() {
            return authFuture;
        }

        @Override
        IAuthenticated withAuthFutureI(
                CompletableFuture<Either<BillingResult, AuthPayload>> authFuture
        ) {
            return withAuthFuture(authFuture);
        }

        
        @Override
        public Optional<CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>>> getPurchasesQueryFuture() {
            return Optional.ofNullable(purchasesQueryFuture);
        }

        @Override
        public IAuthenticated withPurchasesQueryFutureI(
                CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture
        ) {
            return withPurchasesQueryFuture(purchasesQueryFuture);
        }

        /**
         * Copies every field except the auth future, so any purchases query future already set is
         * kept.
         */
        Authenticated withAuthFuture(CompletableFuture<Either<BillingResult, AuthPayload>> authFuture) {
            return new Authenticated(connected, authFuture, eventManager, purchaseManager, purchasesQueryFuture);
        }

        public Authenticated withPurchasesQueryFuture(
                CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture
        ) {
            // Replaces only the purchases query future; passing null makes getPurchasesQueryFuture
            // empty again.
            return new Authenticated(connected, authFuture, eventManager, purchaseManager, purchasesQueryFuture);
        }

        /**
         * Authenticated states are never Connecting, so the downcast helper is always empty.
         */
        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return getStaticName();
        }
    }

    public static final class AuthenticatedWithProducts extends IAuthenticated {
        /**
         * Holds the manager, auth and purchases data; every accessor below reads through it and
         * does not duplicate it.
         */
        public final Authenticated authenticated;
        final CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchedVirtualItemsFuture;

        /**
         * Mutable and not copied: withAuthenticated hands the same map to the new instance, so
         * entries added through one copy are visible through every copy made from it.
         */
        final HashMap<QueryProductDetailsParams.Signature, QueryProductsDetailsRequest> productsRequests;


        public static String getStaticName() {
            return BillingConnectionStatePrivonor.AuthenticatedWithProducts.class.getSimpleName();
        }

        private AuthenticatedWithProducts(
                Authenticated authenticated,
                CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchedVirtualItemsFuture,
                HashMap<QueryProductDetailsParams.Signature, QueryProductsDetailsRequest> productsRequests
        ) {
            this.authenticated = authenticated;
            this.fetchedVirtualItemsFuture = fetchedVirtualItemsFuture;
            this.productsRequests = productsRequests;
        }

        AuthenticatedWithProducts(
                Authenticated authenticated,
                CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchedVirtualItemsFuture
        ) {
            // Starts each products state with an empty request map of initial capacity 4.
            this(authenticated, fetchedVirtualItemsFuture, new HashMap<>(4));
        }

        
        @Override
        CompletableFuture<Either<BillingResult, AuthPayload>> getAuthFuture() {
            // Reads the field directly, which the shared nested class allows, rather than calling
            // the package-private getter.
            return authenticated.authFuture;
        }

        
        @Override
        Optional<PrivonorEventManager> getEventManager() {
            return authenticated.getEventManager();
        }

        
        @Override
        PrivonorPurchaseManager getPurchaseManager() {
            return authenticated.getPurchaseManager();
        }

        
        @Override
        public Optional<CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>>> getPurchasesQueryFuture() {
            return authenticated.getPurchasesQueryFuture();
        }

        @Override
        IAuthenticated withAuthFutureI(
                CompletableFuture<Either<BillingResult, AuthPayload>> authFuture
        ) {
            // Rebuilds the wrapped Authenticated with the new auth future, then rewraps it. The
            // fetched-items future and request map carry over, so the state stays
            // AuthenticatedWithProducts.
            return withAuthenticated(authenticated.withAuthFuture(authFuture));
        }

        @Override
        public IAuthenticated withPurchasesQueryFutureI(
                CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> purchasesQueryFuture
        ) {
            return withAuthenticated(authenticated.withPurchasesQueryFuture(purchasesQueryFuture));
        }

        /**
         * Keeps this state's fetched-items future and the same request map instance and swaps only
         * the wrapped Authenticated.
         */
        public AuthenticatedWithProducts withAuthenticated(Authenticated authenticated) {
            return new AuthenticatedWithProducts(authenticated, fetchedVirtualItemsFuture, productsRequests);
        }

        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return getStaticName();
        }
    }

    public static final class Closed extends IBillingConnectionStatePrivonor {
        
        /**
         * Holder idiom: the single instance is created when getInstance first touches this class,
         * and JVM class initialization makes that happen once.
         */
        private static final class InstanceHolder {
            public static final Closed instance = new Closed();
        }

        /**
         * The constructor is private, so every reference to Closed is this instance and states can
         * be compared by identity.
         */
        public static Closed getInstance() {
            return InstanceHolder.instance;
        }

        private Closed() {
        }

        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return Closed.class.getSimpleName();
        }
    }

    public static final class Connected extends IConnected {
        
        private static final class InstanceHolder {
            public static final Connected instance = new Connected();
        }

        public static Connected getInstance() {
            return InstanceHolder.instance;
        }

        public static String getStaticName() {
            return BillingConnectionStatePrivonor.Connected.class.getSimpleName();
        }

        private Connected() {
        }

        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return getStaticName();
        }
    }

    /**
     * The only state whose asConnecting returns itself, so callers can detect it without an
     * instanceof check.
     */
    public static final class Connecting extends IBillingConnectionStatePrivonor {
        
        private static final class InstanceHolder {
            /**
             * A literal equal to the class's simple name. Reading it through getStaticName also
             * initializes the holder, which creates the singleton as well.
             */
            public static final String STATIC_NAME = "Connecting";
            public static final Connecting instance = new Connecting();
        }

        public static Connecting getInstance() {
            return InstanceHolder.instance;
        }

        public static String getStaticName() {
            return InstanceHolder.STATIC_NAME;
        }

        private Connecting() {
        }

        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.of(this);
        }

        @Override
        public String toString() {
            return getStaticName();
        }
    }

    /**
     * Stateless like Closed and Connected: one lazily created instance, named by its class's
     * simple name.
     */
    public static final class Disconnected extends IBillingConnectionStatePrivonor {
        
        private static final class InstanceHolder {
            public static final Disconnected instance = new Disconnected();
        }

        public static Disconnected getInstance() {
            return InstanceHolder.instance;
        }

        private Disconnected() {
        }

        @Override
        public Optional<Connecting> asConnecting() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return Disconnected.class.getSimpleName();
        }
    }
}
