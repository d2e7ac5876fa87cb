/*
 * Public billing client that forwards every operation to an implementation object picked by
 * BillingClientFactory. The Builder collects a context, a purchase-update listener and a Config,
 * checks them, and creates a ThreadPool. It then asks the factory for the implementation
 * asynchronously and reports success or failure through a create listener. build() wraps that
 * asynchronous path and waits up to 30 seconds, turning any failure into an
 * IllegalArgumentException. Nested annotation types hold the string and int constants that callers
 * pass to and get back from the client.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Main interface for communication between the Billing Library and your app. Provides convenience
 * methods for in-app billing. You can create a new instance of this client with {@link
 * BillingClient#newBuilder(Context)} and {@link Builder#setListener(PurchasesUpdatedListener)}.
 */
public class BillingClient {
    /**
     * Kept in seconds as a float and converted to 30,000 milliseconds in build().
     */
    private static final float ASYNC_BUILD_TIMEOUT_IN_SECS = 30;
    /**
     * Both flag defaults are true. buildAsync refuses to build when either flag is false.
     */
    private static final boolean DEFAULT_EXTERNAL_PURCHASING_ENABLED = true;
    private static final boolean DEFAULT_PENDING_PURCHASES_ENABLED = true;

    /**
     * Returns the implementation's result synchronously; nothing is added or checked here.
     */
    public BillingResult launchBillingFlow(
            Activity activity,
            BillingFlowParams params
    ) {
        return impl.launchBillingFlow(activity, params);
    }

    public BillingResult launchBillingFlow(
            Activity activity,
            String productId,
            String productType
    ) {
        return impl.launchBillingFlow(activity, productId, productType);
    }

    /**
     * Package-private, like getBillingConfigAsync and queryPurchaseHistoryAsync, so only code in
     * this package can reach it through the facade.
     */
    void acknowledgePurchase(
            AcknowledgePurchaseParams acknowledgePurchaseParams,
            AcknowledgePurchaseResponseListener listener
    ) {
        impl.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    public void consumeAsync(
            ConsumeParams consumeParams,
            ConsumeResponseListener listener
    ) {
        impl.consumeAsync(consumeParams, listener);
    }

    public void validateAsync(
            ValidateParams validateParams,
            ValidateResponseListener listener
    ) {
        impl.validateAsync(validateParams, listener);
    }

    public void endConnection() {
        impl.endConnection();
    }

    void getBillingConfigAsync(
            GetBillingConfigParams params,
            BillingConfigResponseListener listener
    ) {
        impl.getBillingConfigAsync(params, listener);
    }

    public void queryProductDetailsAsync(
            QueryProductDetailsParams params,
            ProductDetailsResponseListener listener
    ) {
        impl.queryProductDetailsAsync(params, listener);
    }

    void queryPurchaseHistoryAsync(
            QueryPurchaseHistoryParams queryPurchaseHistoryParams,
            PurchaseHistoryResponseListener listener
    ) {
        impl.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, listener);
    }

    public void queryPurchasesAsync(
            QueryPurchasesParams queryPurchasesParams,
            PurchasesResponseListener listener
    ) {
        impl.queryPurchasesAsync(queryPurchasesParams, listener);
    }

    public void startConnection(BillingClientStateListener listener) {
        impl.startConnection(listener);
    }

    public BillingResult isFeatureSupported(@FeatureType String feature) {
        return impl.isFeatureSupported(feature);
    }

    public void getAuthenticationToken(IAuthenticationTokenCallback callback) {
        impl.getAuthenticationToken(callback);
    }

    /**
     * The state checks run in this order and the first match wins. A state that is none of
     * disconnected, connecting or connected is reported as CLOSED.
     */
    @ConnectionState
    public int getConnectionState() {
        var state = impl.getBillingConnectionState();
        if (state.isDisconnected()) {
            return ConnectionState.DISCONNECTED;
        }
        if (state.isConnecting()) {
            return ConnectionState.CONNECTING;
        }
        if (state.isConnected()) {
            return ConnectionState.CONNECTED;
        }
        return ConnectionState.CLOSED;
    }

    /**
     * A client that is still connecting counts as not ready.
     */
    public boolean isReady() {
        return getConnectionState() == ConnectionState.CONNECTED;
    }

    /**
     * Product type strings. The annotation applies to type uses, so it can mark a String parameter
     * or variable.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE_USE})
    public @interface ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
        public static final String PLAY_PASS_SUBS = "play_pass_subs";
    }

    /**
     * Feature names accepted by isFeatureSupported.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FeatureType {
        public static final String PRICE_CHANGE_CONFIRMATION = "priceChangeConfirmation";
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
        public static final String PRODUCT_DETAILS = "fff";
        public static final String IN_APP_MESSAGING = "bbb";
        public static final String ALTERNATIVE_BILLING_ONLY = "jjj";
        public static final String BILLING_CONFIG = "ggg";
    }

    /**
     * Int values returned by getConnectionState.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    /**
     * Response codes used in BillingResult values, including the DEVELOPER_ERROR results that the
     * Builder reports. Negative values mark connection and feature-support failures.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int NETWORK_ERROR = 12;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Set once by the private constructor. Every public operation goes through it.
     */
    private final IBillingClientImpl impl;

    /**
     * Private, so instances come only from the Builder after the factory succeeds.
     */
    private BillingClient(
            IBillingClientImpl impl
    ) {
        this.impl = impl;
    }

    /**
     * Builder to configure and create a BillingClient instance.
     */
    public static final class Builder {
        /**
         * Both flags start true and the enable methods only set them to true again.
         */
        private boolean pendingPurchasesEnabled = DEFAULT_PENDING_PURCHASES_ENABLED;
        private boolean externalPurchasingEnabled = DEFAULT_EXTERNAL_PURCHASING_ENABLED;
        /**
         * Required; buildAsync fails when it is still null.
         */
        private PurchasesUpdatedListener listener;
        private final Context context;
        /**
         * Required; buildAsync fails when it is still null.
         */
        private Config config;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Sets a listener for purchase updates.
         *
         * @param listener the purchase updates listener.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Enables pending purchases for one-time products.
         */
        Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        /**
         * Enables external purchasing.
         */
        Builder enableExternalPurchasing() {
            externalPurchasingEnabled = true;
            return this;
        }

        /**
         * Sets a custom configuration.
         */
        @Deprecated(forRemoval = true)
        Builder setCustomConfig(Config config) {
            // Deprecated alias that just delegates to setConfig.
            return setConfig(config);
        }

        public Builder setConfig(Config config) {
            this.config = config;
            return this;
        }

        /**
         * Creates a BillingClient, asynchronously.
         *
         * @param listener the callback for receiving results to the method call.
         */
        public void buildAsync(IBillingClientCreateListener listener) {
            // The checks run in a fixed order and only the first failure is reported. For example,
            // a null context together with a missing listener reports only the context error.
            // These failures reach the create listener synchronously, on the caller's thread.
            if (context == null) {
                listener.onBillingClientCreateFailed(BillingResult.create(
                        BillingResponseCode.DEVELOPER_ERROR,
                        "A valid Context is required."
                ));
            } else if (!pendingPurchasesEnabled) {
                listener.onBillingClientCreateFailed(BillingResult.create(
                        BillingResponseCode.DEVELOPER_ERROR,
                        "Pending purchases for one-time products must be enabled."
                ));
            } else if (!externalPurchasingEnabled) {
                listener.onBillingClientCreateFailed(BillingResult.create(
                        BillingResponseCode.DEVELOPER_ERROR,
                        "External purchasing must be enabled using `Builder.enableExternalPurchasing()`."
                ));
            } else if (this.listener == null) {
                listener.onBillingClientCreateFailed(BillingResult.create(
                        BillingResponseCode.DEVELOPER_ERROR,
                        "A valid listener for purchase updates is required."
                ));
            } else if (config == null) {
                listener.onBillingClientCreateFailed(BillingResult.create(
                        BillingResponseCode.DEVELOPER_ERROR,
                        "A valid configuration is required."
                ));
            } else {
                // Each build gets its own thread pool, shared with the implementation through the
                // args. Its executor also delivers the create callback.
                var threadPool = new ThreadPool();
                var args = new BillingClientImplArgs(
                        config,
                        context,
                        threadPool,
                        this.listener
                );
                // The create listener is called on the pool's executor: a Left result goes to
                // onBillingClientCreateFailed, and a Right implementation is wrapped in a new
                // BillingClient.
                FutureUtils.ifCompleted(
                        BillingClientFactory.create(args),
                        either -> either.voidFold(
                                listener::onBillingClientCreateFailed,
                                impl -> listener.onBillingClientCreated(
                                        new BillingClient(impl)
                                )
                        ),
                        threadPool.getExecutorService()
                );
            }
        }

        /**
         * Creates a BillingClient, synchronously.
         *
         * @return A BillingClient, if successful.
         * @throws IllegalArgumentException if something is off with the client's configuration.
         */
        public BillingClient build() throws IllegalArgumentException {
            // Bridges the listener callbacks into a future so the calling thread can block on it.
            var future = new CompletableFuture<Either<BillingResult, BillingClient>>();
            buildAsync(new IBillingClientCreateListener() {

                @Override
                public void onBillingClientCreated(BillingClient client) {
                    // On validation failure this runs synchronously inside buildAsync, so the
                    // future is already complete before get is called.
                    FutureUtils.completeAsRight(future, client);
                }

                @Override
                public void onBillingClientCreateFailed(
                        BillingResult billingResult
                ) {
                    FutureUtils.completeAsLeft(future, billingResult);
                }
            });
            try {
                // 30 seconds × 1000 gives a wait limit of 30,000 milliseconds.
                var result = future.get(
                        (long) (ASYNC_BUILD_TIMEOUT_IN_SECS * 1000),
                        TimeUnit.MILLISECONDS
                );
                if (result.isLeft()) {
                    // The failure's debug message, such as "A valid configuration is required.",
                    // becomes the exception message.
                    throw new IllegalArgumentException(result.getLeft().getDebugMessage());
                }
                return result.getRight();
            } catch (TimeoutException e) {
                // Nothing cancels the creation here; a later result is simply never read.
                throw new IllegalArgumentException(
                        "Billing client creation has been going on for too long."
                );
            } catch (ExecutionException | InterruptedException e) {
                // Both exception kinds are logged with their cause and then reported as one
                // generic IllegalArgumentException.
                Logger.errorD(
                        "An exception has occurred, while building a billing client",
                        e
                );
                throw new IllegalArgumentException(
                        "Billing client creation has encountered an internal unrecoverable error."
                );
            }
        }
    }

}
