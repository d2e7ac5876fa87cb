/*
 * Google Play billing variant for the alternative-only configuration, in which every client
 * operation is inert. Launch flows and feature checks return the NOT_SUPPORTED result, and each
 * asynchronous method returns without calling its listener. The constructor passes the Google Play
 * client and the shared args to the base class and keeps the configuration.
 */
package com.privonor.android.mobile;

import android.app.Activity;

final class BillingClientGooglePlayWithAlternativeOnly extends IBillingClientImplGooglePlay {
    private final Config.Integration.GooglePlay.WithAlternativeOnly withAlternativeOnly;

    /**
     * Purchases cannot start through this variant, whatever the parameters.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return BillingResultHelper.NOT_SUPPORTED;
    }

    /**
     * Same outcome for the product-id overload.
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
     * The listener is never called, so a caller waiting for an acknowledgement gets no response.
     */
    @Override
    public void acknowledgePurchase(
            AcknowledgePurchaseParams acknowledgePurchaseParams,
            AcknowledgePurchaseResponseListener listener
    ) {
    }

    /**
     * No consume happens and no response is delivered to the listener.
     */
    @Override
    public void consumeAsync(
            ConsumeParams consumeParams,
            ConsumeResponseListener listener
    ) {
    }

    /**
     * Nothing to release, since startConnection does nothing either.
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
     * The listener is not called, so product details never arrive.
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
     * No purchases are ever reported through the listener.
     */
    @Override
    public void queryPurchasesAsync(
            QueryPurchasesParams queryPurchasesParams,
            PurchasesResponseListener listener
    ) {
    }

    /**
     * The state listener is never told about a connection or a disconnection.
     */
    @Override
    public void startConnection(BillingClientStateListener listener) {
    }

    /**
     * Every feature name, including those in BillingClient.FeatureType, is reported as not
     * supported.
     */
    @Override
    public BillingResult isFeatureSupported(String feature) {
        return BillingResultHelper.NOT_SUPPORTED;
    }

    /**
     * No validation runs and no response is delivered.
     */
    @Override
    public void validateAsync(
            ValidateParams validateParams,
            ValidateResponseListener listener
    ) {
    }

    BillingClientGooglePlayWithAlternativeOnly(
            Config.Integration.GooglePlay.WithAlternativeOnly withAlternativeOnly,
            GooglePlayBillingClient billingClient,
            BillingClientImplArgsBase<ConfigWithoutIntegration> args,
            CachedTrigger accessTokenOpenBillingRequestedTrigger
    ) {
        // The base class receives the Google Play client and the shared args.
        super(billingClient, args);
        this.withAlternativeOnly = withAlternativeOnly;
    }
}
