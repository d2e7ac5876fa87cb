/*
 * Wraps the JSON text of a purchase and its signature string as an immutable value. The text is
 * parsed once, and each getter reads one field with a lenient default; several getters turn empty
 * strings into null. createForPrivonor requires an invoice id. It encodes a purchase token through
 * DecodedPurchaseToken, writes only the optional fields that are present, and reports failures as
 * a BillingResult. generateSignature derives a repeatable name-based UUID from an invoice and
 * order pair. Equality depends on the JSON text together with the signature.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final String jsonPurchaseInfo;
    private final String signature;
    private final JSONObject json;


    /**
     * Throws JSONException when the text is not a JSON object, so a Purchase always holds a parsed
     * json.
     */
    private Purchase(final String jsonPurchaseInfo, final String signature) throws JSONException {
        this.jsonPurchaseInfo = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }


    /**
     * Prefers the productIds array and falls back to a single productId. If productIds exists but
     * is not an array, the result is an empty list; if neither key exists, the list is also empty.
     */
    private ArrayList<String> asProductIds() {
        final ArrayList<String> productIds = new ArrayList<>();
        if (json.has("productIds")) {
            final JSONArray productIdsJsonArray = json.optJSONArray("productIds");
            if (productIdsJsonArray != null) {
                for (int i = 0; i < productIdsJsonArray.length(); ++i)
                    productIds.add(productIdsJsonArray.optString(i));
            }
        } else if (json.has("productId")) {
            productIds.add(json.optString("productId"));
        }
        return productIds;
    }

    /**
     * Empty when the key is missing or its value cannot be read as an int, because getInt throws
     * in both cases.
     */
    Optional<Integer> getPurchaseEventId() {
        try {
            return Optional.of(json.getInt("purchaseEventId"));
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    /**
     * nameUUIDFromBytes gives a version 3, MD5-based UUID. invoiceId 12 and orderId 34 give the
     * payload "12:34", and the same pair always gives the same UUID. Returns null if an exception
     * occurs.
     */
    static UUID generateSignature(long invoiceId, long orderId) {
        try {
            final String payload = invoiceId + ":" + orderId;
            return UUID.nameUUIDFromBytes(payload.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.errorD(Error.of(e, "Failed to generate a signature (invoice_id=%d order_id=%d)", invoiceId, orderId));
            return null;
        }
    }

    /**
     * Without an invoice id, the result is a left BillingResult and no token is encoded.
     */
    static Either<BillingResult, Purchase> createForPrivonor(final NonEmptyString productId,
                                                           final UUID signature,
                                                           final Long invoiceId,
                                                           final Long originalOrderId,
                                                           final String developerPayload,
                                                           final String externalTransactionId,
                                                           final String obfuscatedAccountId,
                                                           final String obfuscatedProfileId,
                                                           final String trackingId,
                                                           final Integer purchaseEventId) {

        final Optional<Long> optInvoiceId = Optional.ofNullable(invoiceId);
        // The lambda's orderId is the invoice id taken from optInvoiceId, so the JSON orderId
        // field holds the invoice id.
        return OptionalUtils.fold(optInvoiceId,
                (orderId) -> DecodedPurchaseToken.forPrivonor(productId, invoiceId, originalOrderId)
                        .deflate()
                        .flatMapRight(
                                purchaseToken -> {
                                    try {
                                        JSONObject json = new JSONObject()
                                                .put("acknowledged", false)
                                                .put("productId", productId)
                                                .put("purchaseToken", purchaseToken);
                                        json.put("orderId", orderId);
                                        // Optional fields are written only when non-null or
                                        // non-empty, so the getters see them as absent and return
                                        // null or their defaults.
                                        if (originalOrderId != null)
                                            json.put("originalOrderId", originalOrderId);
                                        if (!TextUtils.isEmpty(developerPayload))
                                            json.put("developerPayload", developerPayload);
                                        if (!TextUtils.isEmpty(externalTransactionId))
                                            json.put("externalTransactionId", externalTransactionId);
                                        if (!TextUtils.isEmpty(obfuscatedAccountId))
                                            json.put("obfuscatedAccountId", obfuscatedAccountId);
                                        if (!TextUtils.isEmpty(obfuscatedProfileId))
                                            json.put("obfuscatedProfileId", obfuscatedProfileId);
                                        if (!TextUtils.isEmpty(trackingId))
                                            json.put("trackingId", trackingId);
                                        if (purchaseEventId != null)
                                            json.put("purchaseEventId", purchaseEventId);
                                        // A null signature makes toString throw, and that
                                        // exception ends up in the catch below as a left result.
                                        return Either.right(new Purchase(json.toString(), signature.toString()));
                                    } catch (Exception e) {
                                        return Either.left(Error.of(e, "Failed to encode a purchase token"));
                                    }
                                })
                        .mapLeft(Error::toBillingResult),
                () -> Either.left(Error.of("Purchase requires a valid invoice ID").toBillingResult()));
    }

    /** Return the original JSON object.
     */
    public String getOriginalJson() { return jsonPurchaseInfo; }

    /** Return the signature.
     */
    public String getSignature() { return signature; }

    /** Return the order ID.
     */
    public String getOrderId() {
        // optString gives "" for a missing key and the text of a number when one is stored, for
        // example 12 becomes "12"; empty text becomes null.
        final String v = json.optString("orderId");
        return TextUtils.isEmpty(v) ? null : v;
    }

    /** Return the original order ID.
     */
    public String getOriginalOrderId() {
        final String v = json.optString("originalOrderId");
        return TextUtils.isEmpty(v) ? null : v;
    }

    /** Return tracking id.
     */
    public String getTrackingId() {
        final String v = json.optString("trackingId");
        return TextUtils.isEmpty(v) ? null : v;
    }

    /** Return a list of product IDs.
     */
    public List<String> getProducts() { return asProductIds(); }

    /** Return the purchase quantity.
     */
    public int getQuantity() { return json.optInt("quantity", 1); }

    /** Return the package name for what has been purchased.
     */
    public String getPackageName() { return json.optString("packageName"); }

    /** Return the purchase token.
     */
    public String getPurchaseToken() { return json.optString("token", json.optString("purchaseToken")); }

    /** Return the time when the purchase was made.
     */
    public long getPurchaseTime() { return json.optLong("purchaseTime"); }

    /**
     * Source-retention IntDef that restricts getPurchaseState to these constants for lint only.
     */
    @IntDef(flag = false, value = {
            PurchaseState.UNSPECIFIED_STATE,
            PurchaseState.PURCHASED,
            PurchaseState.PENDING
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
    /** Return the purchase state.
     */
    public @PurchaseState  int getPurchaseState() {
        // Only a raw value of 4 maps to PENDING. Every other value, including a missing key
        // (default 1) or 0, maps to PURCHASED, so UNSPECIFIED_STATE is never returned.
        return json.optInt("purchaseState", PurchaseState.PURCHASED) == 4
                ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    /** Return a developer-specified string that contains supplemental information about an
     *  order.
     */
    public String getDeveloperPayload() { return json.optString("developerPayload"); }

    /** Return the external transaction ID.
     */
    public String getExternalTransactionId() {
        // An empty or missing value comes back as null rather than "".
        return NonEmptyString.of(json.optString("externalTransactionId", ""))
                .map(NonEmptyString::getString)
                .orElse(null);
    }

    /** Return IDs associated with the purchase if they were previously set
     */
    public AccountIdentifiers getAccountIdentifiers() {
        // Each id is null when empty. The result is null only when both are empty, otherwise it
        // holds whichever ids are present.
        String obfuscatedAccountId = json.optString("obfuscatedAccountId");
        if (obfuscatedAccountId.isEmpty()) {
            obfuscatedAccountId = null;
        }
        String obfuscatedProfileId = json.optString("obfuscatedProfileId");
        if (obfuscatedProfileId.isEmpty()) {
            obfuscatedProfileId = null;
        }
        return (obfuscatedAccountId != null || obfuscatedProfileId != null)
                ? new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId)
                : null;
    }

    /** Return a boolean indicating whether this purchase has been acknowledged.
     */
    public boolean isAcknowledged() { return json.optBoolean("acknowledged", false); }

    /** Return a boolean indicating whether this subscription is auto-renewing.
     */
    public boolean isAutoRenewing() { return json.optBoolean("autoRenewing", false); }

    /**
     * The hash uses the JSON text alone, which stays consistent with equals because equal
     * purchases have equal JSON text.
     */
    @Override public int hashCode() { return jsonPurchaseInfo.hashCode(); }

    @Override public boolean equals(@Nullable final Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Purchase))
            return false;
        final Purchase o = (Purchase) obj;
        return TextUtils.equals(jsonPurchaseInfo, o.getOriginalJson())
                && TextUtils.equals(signature, o.getSignature());
    }

    @Override public String toString() {
        // The signature is left out of the text.
        return "Purchase. Json: " + jsonPurchaseInfo;
    }
}
