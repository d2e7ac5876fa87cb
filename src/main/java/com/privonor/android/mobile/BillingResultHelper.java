/*
 * Prebuilt BillingResult constants, so that every client answers a given case with the same code
 * and message instead of building one per call. Apart from OK and SERVICE_DISCONNECTED, the codes
 * split two ways. DEVELOPER_ERROR covers calls the caller made wrongly: connecting twice, an empty
 * product list, an empty payment token, or an unknown feature. FEATURE_NOT_SUPPORTED covers
 * features this client lacks.
 */
package com.privonor.android.mobile;

import static com.privonor.android.mobile.BillingClient.BillingResponseCode.DEVELOPER_ERROR;
import static com.privonor.android.mobile.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;

/**
 * The fixed results the clients answer with.
 */
final class BillingResultHelper {
    static final BillingResult OK = BillingResult.create(BillingClient.BillingResponseCode.OK, "");
    static final BillingResult NOT_SUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Not supported");
    /**
     * The only constant carrying the SERVICE_DISCONNECTED code. Its message asks for a new client
     * instance, not a reconnect of the closed one.
     */
    static final BillingResult SERVICE_DISCONNECTED = BillingResult.create(
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Client is closed, create a new instance");
    static final BillingResult ALREADY_CONNECTING = BillingResult.create(DEVELOPER_ERROR, "Client is already in the process of connecting");
    /**
     * An empty product list is the caller's mistake (DEVELOPER_ERROR), whereas several products at
     * once is a missing feature (FEATURE_NOT_SUPPORTED).
     */
    static final BillingResult EMPTY_SKU_LIST = BillingResult.create(DEVELOPER_ERROR, "No products to purchase");
    static final BillingResult MULTI_ITEM_PURCHASES_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Purchasing several products at once is not supported");
    static final BillingResult INVALID_PAYMENT_TOKEN = BillingResult.create(DEVELOPER_ERROR, "Payment token is empty");
    static final BillingResult INAPP_MESSAGES_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "In-app messages are not supported");
    static final BillingResult SUBSCRIPTIONS_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Subscriptions are not supported");
    static final BillingResult SUBSCRIPTIONS_UPDATE_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Subscription updates are not supported");
    static final BillingResult PRICE_CHANGE_CONFIRMATION_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Price change confirmation is not supported");
    static final BillingResult BILLING_CONFIG_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Billing config is not supported");
    static final BillingResult ALTERNATE_BILLING_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Alternative billing is not supported");
    /**
     * DEVELOPER_ERROR rather than FEATURE_NOT_SUPPORTED, because here the feature name itself is
     * not recognised.
     */
    static final BillingResult UNKNOWN_FEATURE = BillingResult.create(DEVELOPER_ERROR, "Unknown feature");
}
