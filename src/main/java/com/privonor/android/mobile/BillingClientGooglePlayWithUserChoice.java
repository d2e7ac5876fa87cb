/*
 * Google Play billing variant for the user-choice configuration, in which every client operation
 * is inert. Both launch overloads and the feature check return the NOT_SUPPORTED result, and each
 * asynchronous method returns without calling its listener. The constructor passes the delegate
 * and the shared args to the base class, keeps the configuration, and installs a callback on the
 * purchases-updated sink that does nothing.
 */
package com.privonor.android.mobile;

import android.app.Activity;

final class BillingClientGooglePlayWithUserChoice extends IBillingClientImplGooglePlay {
    private final Config.Integration.GooglePlay.WithUserChoice withUserChoice;

    /**
     * No purchase flow starts through this variant.
     */
    @Override
    public BillingResult launchBillingFlow(
            Activity activity,
            BillingFlowParams params
    ) {
        return BillingResultHelper.NOT_SUPPORTED;
    }

    /**
     * The product-id overload gives the same result.
     */
    @Override
    public BillingResult launchBillingFlow(
            Activity activity,
            String productId,
            String productType
    ) {
        return BillingResultHelper.NOT_SUPPORTED;
    }

    /**
     * The listener never fires, so callers awaiting an acknowledgement get no reply.
     */
    @Override
    public void acknowledgePurchase(
            AcknowledgePurchaseParams acknowledgePurchaseParams,
            AcknowledgePurchaseResponseListener listener
    ) {
    }

    /**
     * Nothing is consumed and the listener is not called.
     */
    @Override
    public void consumeAsync(
            ConsumeParams consumeParams,
            ConsumeResponseListener listener
    ) {
    }

    /**
     * Nothing is torn down, since no connection is ever opened here.
     */
    @Override
    public void endConnection() {
    }

    @Override
    public void getBillingConfigAsync(
            GetBillingConfigParams params,
            BillingConfigResponseListener listener
    ) {
    }

    /**
     * The listener is not called, so no product details are returned.
     */
    @Override
    public void queryProductDetailsAsync(
            QueryProductDetailsParams params,
            ProductDetailsResponseListener listener
    ) {
    }

    @Override
    public void queryPurchaseHistoryAsync(
            QueryPurchaseHistoryParams queryPurchaseHistoryParams,
            PurchaseHistoryResponseListener listener
    ) {
    }

    /**
     * Purchases are not queried and no result reaches the listener.
     */
    @Override
    public void queryPurchasesAsync(
            QueryPurchasesParams queryPurchasesParams,
            PurchasesResponseListener listener
    ) {
    }

    /**
     * The state listener is never notified.
     */
    @Override
    public void startConnection(BillingClientStateListener listener) {
    }

    /**
     * Each feature name gets the NOT_SUPPORTED result.
     */
    @Override
    public BillingResult isFeatureSupported(@BillingClient.FeatureType String feature) {
        return BillingResultHelper.NOT_SUPPORTED;
    }

    /**
     * No validation takes place and the listener is not called.
     */
    @Override
    public void validateAsync(
            ValidateParams validateParams,
            ValidateResponseListener listener
    ) {
    }

    BillingClientGooglePlayWithUserChoice(
            Config.Integration.GooglePlay.WithUserChoice withUserChoice,
            GooglePlayBillingClient delegate,
            BillingClientImplArgsBase<ConfigWithoutIntegration> args,
            CachedTrigger accessTokenOpenBillingRequestedTrigger,
            CachedSinkWithPayload<GooglePlayPurchasesUpdatePayload> purchasesUpdated,
            CachedSinkWithPayload<GooglePlayUserChoiceDetailsPayload> userChoiceDetails
    ) {
        // The delegate client and shared args go to the base class.
        super(delegate, args);
        this.withUserChoice = withUserChoice;
        // Installs a callback that does nothing, so each purchases-updated payload that reaches
        // this sink is taken and dropped.
        purchasesUpdated.setCallback(ignored -> {});
    }
}
