/*
 * Immutable holder for one order's data: a numeric order id, an access token, a sku kept as a
 * NonEmptyString, and four plain strings for the developer payload, the external transaction id
 * and two account and profile identifiers. The constructor copies each argument into its final
 * field without checking it, so null strings are stored as given.
 */
package com.privonor.android.mobile;

import com.privonor.android.payments.data.AccessToken;

/**
 * Represents the order info.
 */
final class OrderInfo {
    final long orderId;
    public final AccessToken accessToken;
    public final NonEmptyString skuNe;
    public final String developerPayload;
    public final String externalTransactionId;
    public final String obfuscatedAccountId;
    public final String obfuscatedProfileId;

    public OrderInfo(long orderId, AccessToken accessToken, NonEmptyString skuNe, String developerPayload, String externalTransactionId, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.orderId = orderId;
        this.accessToken = accessToken;
        this.skuNe = skuNe;
        this.developerPayload = developerPayload;
        this.externalTransactionId = externalTransactionId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }
}
