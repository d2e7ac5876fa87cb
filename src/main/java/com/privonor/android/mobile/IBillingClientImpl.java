/*
 * Defines the abstract billing-client surface that concrete implementations fill in: the
 * connection lifecycle, feature checks, product and purchase queries, purchase flows,
 * acknowledgement and consumption, validation and authentication tokens. The constructor takes the
 * config, context, thread pool and purchases-updated listener out of one args object and keeps
 * them for subclasses, which reach most of them through the protected getters. Asynchronous
 * operations report through the listener or callback passed to each call. scheduleOnMainThread
 * gives subclasses one route for moving work onto the main thread.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;

abstract class IBillingClientImpl {
    private final ConfigWithoutIntegration config;
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final ThreadPool threadPool;

    /**
     * All four values are captured once here, and the getters return these same references for the
     * life of the client.
     */
    protected IBillingClientImpl(final BillingClientImplArgsBase<ConfigWithoutIntegration> args) {
        this.config = args.getConfig();
        this.context = args.getContext();
        this.threadPool = args.getThreadPool();
        this.listener = args.getPurchasesUpdatedListener();
    }

    /**
     * Subclasses expose their current connection state through this method, for example to build
     * the wrong-connection-state messages in MiscUtils.
     */
    abstract protected IBillingConnectionState getBillingConnectionState();

    abstract public void startConnection(BillingClientStateListener listener);

    abstract public void endConnection();

    abstract public BillingResult isFeatureSupported(@BillingClient.FeatureType String feature);

    abstract public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    abstract public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener);

    /**
     * This overload takes an offer identifier and an item SKU directly, instead of a
     * BillingFlowParams object.
     */
    abstract public BillingResult launchBillingFlow(Activity activity, String offerId, String itemSku);

    abstract public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    abstract public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener);

    abstract public void getAuthenticationToken(IAuthenticationTokenCallback callback);

    abstract public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    abstract public void queryPurchaseHistoryAsync(final QueryPurchaseHistoryParams params, final PurchaseHistoryResponseListener listener);

    abstract public void getBillingConfigAsync(final GetBillingConfigParams params, final BillingConfigResponseListener listener);

    abstract public void validateAsync(final ValidateParams params, final ValidateResponseListener listener);

    /// Returns the main config.
    protected ConfigWithoutIntegration getConfig() {
        return this.config;
    }

    /// Returns the context.
    protected Context getContext() {
        return this.context;
    }

    /// Returns the listener passed as an argument.
    protected PurchasesUpdatedListener getListener() {
        // This is the purchases-updated listener from the constructor args, not the per-call
        // listeners that the async methods receive.
        return this.listener;
    }

    /// Schedules a runnable to execute on the main thread.
    protected void scheduleOnMainThread(final Runnable action) {
        // Delegates to the shared MainThreadScheduler, which is the same scheduler that the login
        // code uses to deliver its results.
        MainThreadScheduler.schedule(action);
    }
}
