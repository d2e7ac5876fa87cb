/*
 * Parses a product description JSON string into read-only product details. Nested classes hold
 * subscription offers, their pricing phases and one-time purchase offers, and each is built from
 * its own JSON object by its constructor. The outer constructor keeps the raw string, which alone
 * drives equals and hashCode, requires a non-empty productId and type, and reads the optional
 * offer arrays. fromFetchedVirtualItem turns a store virtual item into the same JSON shape,
 * serializes it and passes it through that constructor, so both paths share one set of checks.
 * Failures on that path come back as a left BillingResult instead of an exception.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.privonor.android.store.entity.response.items.VirtualItemsResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Privonor version of {@link com.privonor.android.mobile.ProductDetails ProductDetails}.
 */
public final class ProductDetails {
    /**
     * Raw input kept verbatim. equals, hashCode and toString rely on it, so two instances whose
     * JSON holds the same content with a different key order or spacing are not equal.
     */
    private final String jsonString;
    /**
     * Parsed form of jsonString. After construction it is only printed by toString.
     */
    private final JSONObject parsedJson;

    private final String productId;
    /**
     * Read from the skuDetailsToken key. The virtual-item path puts null for that key, which
     * removes it, so such products read back an empty string here, as they do for
     * packageDisplayName.
     */
    private final String productDetailsToken;
    private final String serializedDocid;
    private final String productType;
    private final String title;
    private final String name;
    private final String description;
    private final String packageDisplayName;
    private final String iconUrl;

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * An empty Optional only for a product of type subs or play_pass_subs that came with no
     * offers. Every other type without offers gets a present, empty list.
     */
    private final Optional<List<SubscriptionOfferDetails>> maybeSubscriptionOfferDetails;
    /**
     * Either the list parsed from oneTimePurchaseOfferDetailsList, or a one-element list built
     * from the single oneTimePurchaseOfferDetails object. It is empty when neither key holds an
     * array or object.
     */
    private final Optional<List<OneTimePurchaseOfferDetails>> maybeOneTimePurchaseOfferDetailsList;

    /**
     * Returns the first one-time offer. It returns null both when there is no list and when the
     * list is empty, as with an oneTimePurchaseOfferDetailsList of [].
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return maybeOneTimePurchaseOfferDetailsList.flatMap(v -> v.stream().findFirst()).orElse(null);
    }

    /**
     * Returns null for a subs or play_pass_subs product without offers, and an empty list for
     * other product types without offers, so callers must handle both.
     */
    List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return maybeSubscriptionOfferDetails.orElse(null);
    }

    public String getPackageDisplayName() {
        return packageDisplayName;
    }

    @Override
    public int hashCode() {
        // Hashes only the raw string, so the hash agrees with equals.
        return jsonString.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (other instanceof ProductDetails) {
            // Compares raw strings rather than parsed fields. TextUtils.equals also treats two
            // null strings as equal.
            return TextUtils.equals(jsonString, ((ProductDetails) other).jsonString);
        }
        return false;
    }

    @Override
    public String toString() {
        // Prints the raw and parsed JSON with a few scalar fields. Subscription offers appear
        // wrapped in an Optional, such as Optional.empty for a subscription product with none.
        // Name, description, package name and one-time offers are not printed.
        return "ProductDetails{" +
                "jsonString='" + jsonString + '\'' +
                ", parsedJson=" + parsedJson +
                ", productId='" + productId + '\'' +
                ", productType='" + productType + '\'' +
                ", title='" + title + '\'' +
                ", productDetailsToken='" + productDetailsToken + '\'' +
                ", subscriptionOfferDetails=" + maybeSubscriptionOfferDetails.map(Object::toString) +
                ", iconUrl=" + iconUrl +
                '}';
    }

    /**
     * The annotation has source retention and is only a tool check. At runtime recurrenceMode is a
     * plain int, and PricingPhase gives 0 when the key is missing, which is outside the values 1
     * to 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RecurrenceMode.INFINITE_RECURRING, RecurrenceMode.FINITE_RECURRING, RecurrenceMode.NON_RECURRING})
    @interface RecurrenceMode {
        int INFINITE_RECURRING = 1;
        int FINITE_RECURRING = 2;
        int NON_RECURRING = 3;
    }

    /** This class matches {@link com.privonor.android.mobile.ProductDetails.PricingPhases}. */
    static final class PricingPhases {
        /**
         * Never null: the list is empty when the array is missing or empty.
         */
        private final List<PricingPhase> pricingPhases;

        public List<PricingPhase> getPricingPhaseList() { return pricingPhases; }

        /**
         * Accepts a null array. Only entries that are JSON objects become phases and the others
         * are skipped without error, so the list can be shorter than the array.
         */
        private PricingPhases(@Nullable JSONArray jsonArray) {
            if (jsonArray == null || jsonArray.length() <= 0)
                pricingPhases = Collections.emptyList();
            else {
                final ArrayList<PricingPhase> pricingPhases = new ArrayList<>(8);
                for (int index = 0; index < jsonArray.length(); ++index) {
                    @Nullable
                    final JSONObject obj = jsonArray.optJSONObject(index);
                    if (obj != null)
                        pricingPhases.add(new PricingPhase(obj));
                }
                // The list starts with capacity 8 and is trimmed to its size. It is then stored
                // and returned as is by getPricingPhaseList.
                pricingPhases.trimToSize();
                this.pricingPhases = pricingPhases;
            }
        }
    }

    /** This class matches {@link com.privonor.android.mobile.ProductDetails.PricingPhase}. */
    static final class PricingPhase {
        private final String billingPeriod;
        private final String priceCurrencyCode;
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final int recurrenceMode;
        private final int billingCycleCount;

        public int getBillingCycleCount() { return billingCycleCount; }
        public int getRecurrenceMode() { return recurrenceMode; }
        public long getPriceAmountMicros() { return priceAmountMicros; }
        public String getBillingPeriod() { return billingPeriod; }
        public String getFormattedPrice() { return formattedPrice; }
        public String getPriceCurrencyCode() { return priceCurrencyCode; }

        /**
         * Every field uses an opt reader, so a missing key gives an empty string or 0 instead of
         * an exception, and a phase object never fails to parse.
         */
        private PricingPhase(JSONObject obj) {
            this.billingPeriod = obj.optString("billingPeriod");
            this.priceCurrencyCode = obj.optString("priceCurrencyCode");
            this.formattedPrice = obj.optString("formattedPrice");
            this.priceAmountMicros = obj.optLong("priceAmountMicros");
            this.recurrenceMode = obj.optInt("recurrenceMode");
            this.billingCycleCount = obj.optInt("billingCycleCount");
        }
    }

    /**
     * One subscription offer. The constructor needs offerIdToken and pricingPhases and throws
     * JSONException without either, which also aborts the outer ProductDetails constructor that
     * creates it.
     */
    static final class SubscriptionOfferDetails {
        private final String basePlanId;
        private final Optional<String> maybeOfferId;
        private final String offerToken;
        private final PricingPhases pricingPhases;
        private final Optional<InstallmentPlanDetails> maybeInstallmentPlanDetails;
        private final List<String> offerTags;

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
        public String getBasePlanId() {
            return basePlanId;
        }
        /**
         * Returns null when offerId was missing or empty in the JSON.
         */
        public String getOfferId() { return maybeOfferId.orElse(null); }
        public String getOfferToken() {
            return offerToken;
        }
        public List<String> getOfferTags() {
            return offerTags;
        }

        SubscriptionOfferDetails(JSONObject obj) throws JSONException {
            this.basePlanId = obj.optString("basePlanId");
            // optString gives an empty string for a missing key, and the filter turns that into an
            // empty Optional, so an offerId of "" and no offerId behave the same.
            this.maybeOfferId = Optional.of(obj.optString("offerId")).filter(s -> !s.isEmpty());
            // getString throws JSONException when offerIdToken is absent. The value is exposed
            // through getOfferToken.
            this.offerToken = obj.getString("offerIdToken");
            // getJSONArray throws when pricingPhases is absent or not an array. PricingPhases then
            // still skips entries that are not objects.
            this.pricingPhases = new PricingPhases(obj.getJSONArray("pricingPhases"));

            // The installment plan is optional. It is only built when the key holds an object, and
            // otherwise stays an empty Optional.
            final JSONObject installmentPlanDetailsJson = obj.optJSONObject("installmentPlanDetails");
            this.maybeInstallmentPlanDetails = Optional.ofNullable(
                    installmentPlanDetailsJson != null ? new InstallmentPlanDetails(installmentPlanDetailsJson) : null
            );

            final JSONArray offerTagsJson = obj.optJSONArray("offerTags");
            // Same empty-list rule as for pricing phases. An entry that getString cannot read
            // throws JSONException and fails the whole offer.
            if (offerTagsJson == null || offerTagsJson.length() <= 0)
                this.offerTags = Collections.emptyList();
            else {
                final ArrayList<String> offerTags = new ArrayList<>(8);
                for (int i = 0; i < offerTagsJson.length(); ++i) {
                    offerTags.add(offerTagsJson.getString(i));
                }
                offerTags.trimToSize();
                this.offerTags = offerTags;
            }
        }
    }

    /**
     * One one-time purchase offer. Every key is optional: string fields default to empty, and
     * problems in price or discount parsing are logged instead of thrown. Only an unreadable
     * offerTags entry or a JSON error from a nested constructor can still make the constructor
     * throw.
     */
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String offerIdToken;
        private final String offerId;
        private final List<String> offerTags;
        /**
         * Boxed so that an absent full price can be told apart from 0. It is null when the
         * fullPriceMicros key does not parse to a value.
         */
        private final Long fullPriceAmountMicros;
        private final DiscountDisplayInfo discountDisplayInfo;
        private final Optional<ValidTimeWindow> maybeValidTimeWindow;
        private final Optional<LimitedQuantityInfo> maybeLimitedQuantityInfo;
        private final Optional<PreorderDetails> maybePreorderDetails;

        public long getPriceAmountMicros() { return priceAmountMicros; }
        public String getFormattedPrice() {
            return formattedPrice;
        }
        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
        public String getOfferIdToken() {
            return offerIdToken;
        }
        public String getOfferId() {
            return offerId;
        }
        /**
         * Falls back to the current price when no full price was parsed. A price of 1990000 micros
         * with no fullPriceMicros therefore reports 1990000 for both.
         */
        public long getFullPriceAmountMicros() {
            return fullPriceAmountMicros != null ? fullPriceAmountMicros : getPriceAmountMicros();
        }
        public DiscountDisplayInfo getDiscountDisplayInfo() {
            return discountDisplayInfo;
        }

        OneTimePurchaseOfferDetails(JSONObject obj) throws JSONException {
            this.formattedPrice = obj.optString("formattedPrice");
            // The amount comes from BigDecimalUtils.fromJsonStringAsLong. When that yields an
            // error instead of a value, the error is logged and the price becomes 0 rather than
            // failing the offer.
            this.priceAmountMicros = BigDecimalUtils.fromJsonStringAsLong(obj, "priceAmountMicros").getRightOr(
                    e -> {
                        Logger.error(e);
                        return 0L;
                    }
            );
            this.priceCurrencyCode = obj.optString("priceCurrencyCode");
            this.offerIdToken = obj.optString("offerIdToken");
            this.offerId = obj.optString("offerId");

            final JSONArray offerTagsJson = obj.optJSONArray("offerTags");
            if (offerTagsJson == null || offerTagsJson.length() <= 0)
                this.offerTags = Collections.emptyList();
            else {
                final ArrayList<String> offerTags = new ArrayList<>(8);
                for (int i = 0; i < offerTagsJson.length(); ++i) {
                    offerTags.add(offerTagsJson.getString(i));
                }
                offerTags.trimToSize();
                this.offerTags = offerTags;
            }

            // Reads the fullPriceMicros key that fromFetchedVirtualItem writes. When no value
            // results, the field is left null and getFullPriceAmountMicros uses the current price
            // instead.
            this.fullPriceAmountMicros = BigDecimalUtils.fromJsonStringAsLong(obj, "fullPriceMicros").getRightOr((Long)null);

            // A missing discountDisplayInfo object and one that DiscountDisplayInfo.parse rejects
            // both leave the field null. Only the rejection is logged.
            this.discountDisplayInfo = Optional.ofNullable(obj.optJSONObject("discountDisplayInfo"))
                    .flatMap(discountDisplayInfoObj ->
                            DiscountDisplayInfo.parse(discountDisplayInfoObj)
                                    .fold(e -> {
                                                Logger.error(e);
                                                return Optional.empty();
                                            },
                                            Optional::of
                                    )
                    )
                    .orElse(null);

            // Each of the three nested objects is optional. An absent key or a non-object value
            // gives an empty Optional, never null.
            final JSONObject validTimeWindowJson = obj.optJSONObject("validTimeWindow");
            this.maybeValidTimeWindow = validTimeWindowJson != null
                    ? Optional.of(new ValidTimeWindow(validTimeWindowJson)) : Optional.empty();

            final JSONObject limitedQuantityInfoJson = obj.optJSONObject("limitedQuantityInfo");
            this.maybeLimitedQuantityInfo = limitedQuantityInfoJson != null
                    ? Optional.of(new LimitedQuantityInfo(limitedQuantityInfoJson)) : Optional.empty();

            final JSONObject preorderDetailsJson = obj.optJSONObject("preorderDetails");
            this.maybePreorderDetails = preorderDetailsJson != null
                    ? Optional.of(new PreorderDetails(preorderDetailsJson)) : Optional.empty();
        }
    }

    /**
     * Throws JSONException for malformed JSON or for malformed required parts of a subscription or
     * one-time offer. Throws IllegalArgumentException when productId or type is missing or empty.
     */
    ProductDetails(String productDetailsResponse) throws IllegalArgumentException, JSONException {
        this.jsonString = productDetailsResponse;

        this.parsedJson = new JSONObject(productDetailsResponse);
        this.productId = this.parsedJson.optString("productId");
        this.productType = this.parsedJson.optString("type");
        // productId is checked before type, so JSON lacking both reports the product id message.
        if (TextUtils.isEmpty(this.productId)) {
            throw new IllegalArgumentException("Product id cannot be empty");
        }
        if (TextUtils.isEmpty(this.productType)) {
            throw new IllegalArgumentException("Product type cannot be empty");
        }
        this.title = this.parsedJson.optString("title");
        this.name = this.parsedJson.optString("name");
        this.description = this.parsedJson.optString("description");
        this.packageDisplayName = this.parsedJson.optString("packageDisplayName");
        this.iconUrl = this.parsedJson.optString("iconUrl");
        this.productDetailsToken = this.parsedJson.optString("skuDetailsToken");
        this.serializedDocid = this.parsedJson.optString("serializedDocid");

        final JSONArray subscriptionOfferDetailsJsonList = this.parsedJson.optJSONArray("subscriptionOfferDetails");
        // Offers are parsed only from a non-empty array, and any offer that throws aborts the
        // whole constructor. For a missing or empty array, subscription types get an empty
        // Optional and all other types get an empty list.
        if (subscriptionOfferDetailsJsonList != null && subscriptionOfferDetailsJsonList.length() > 0) {
            final ArrayList<SubscriptionOfferDetails> subscriptionOfferDetailsList = new ArrayList<>(8);
            for (int index = 0; index < subscriptionOfferDetailsJsonList.length(); ++index) {
                subscriptionOfferDetailsList.add(new SubscriptionOfferDetails(subscriptionOfferDetailsJsonList.getJSONObject(index)));
            }
            subscriptionOfferDetailsList.trimToSize();
            this.maybeSubscriptionOfferDetails = Optional.of(subscriptionOfferDetailsList);
        } else
            this.maybeSubscriptionOfferDetails = (!productType.equals("subs") && !productType.equals("play_pass_subs")
                    ? Optional.of(Collections.emptyList()) : Optional.empty());

        // The list key wins. When oneTimePurchaseOfferDetailsList is an array, a single
        // oneTimePurchaseOfferDetails object is ignored even if present, and an empty array still
        // yields a present, empty list.
        final JSONArray oneTimePurchaseOfferDetailsJsonList = this.parsedJson.optJSONArray("oneTimePurchaseOfferDetailsList");
        if (oneTimePurchaseOfferDetailsJsonList != null) {
            final ArrayList<OneTimePurchaseOfferDetails> oneTimePurchaseOfferDetailsList = new ArrayList<>(8);
            for (int index = 0; index < oneTimePurchaseOfferDetailsJsonList.length(); ++index) {
                oneTimePurchaseOfferDetailsList.add(new OneTimePurchaseOfferDetails(oneTimePurchaseOfferDetailsJsonList.getJSONObject(index)));
            }
            oneTimePurchaseOfferDetailsList.trimToSize();
            this.maybeOneTimePurchaseOfferDetailsList = Optional.of(oneTimePurchaseOfferDetailsList);
        } else {
            // Fallback for the single-object form. A present object is wrapped in an immutable
            // one-element list.
            @Nullable
            final JSONObject oneTimePurchaseOfferDetailsJson = this.parsedJson.optJSONObject("oneTimePurchaseOfferDetails");
            if (oneTimePurchaseOfferDetailsJson != null) {
                this.maybeOneTimePurchaseOfferDetailsList = Optional.of(Collections.singletonList(new OneTimePurchaseOfferDetails(oneTimePurchaseOfferDetailsJson)));
            } else {
                this.maybeOneTimePurchaseOfferDetailsList = Optional.empty();
            }
        }
    }


    /**
     * Builds the JSON the constructor expects from a fetched virtual item, then parses it. Any
     * exception thrown while building or parsing, including the empty-type error, is returned as a
     * left BillingResult with code ERROR that names the sku.
     */
    static Either<BillingResult, ProductDetails> fromFetchedVirtualItem(final @NotNull FetchedVirtualItem fetchedVirtualItem) {
        final VirtualItemsResponse.Item virtualItem = fetchedVirtualItem.getVirtualItem();
        // The locale may be null. It is passed as is to CurrencyFormatter.format for the offer's
        // formatted price.
        final @Nullable Locale locale = fetchedVirtualItem.getLocale().orElse(null);

        try {
            // Each put returns the same object, so the chain fills one JSONObject. Putting null
            // removes a key, so keys given null, such as packageDisplayName, skuDetailsToken and
            // serializedDocid, are absent and read back as empty strings.
            @Nullable final JSONObject productDetailsJson = new JSONObject()
                    .put("productId", virtualItem.getSku())
                    .put("type",
                            Optional.ofNullable(virtualItem.getType()).flatMap(
                                    itemType -> OptionalUtils.or(
                                            MiscUtils.convPrivonorItemTypeToProductType(itemType),
                                            () -> {
                                                // When this supplier runs, it logs the unconverted
                                                // type and yields nothing. The type is then null,
                                                // its key is dropped, and the constructor throws the
                                                // empty-type error that the catch at the end
                                                // converts.
                                                Logger.debug(String.format("Encountered a unknown virtual item type: %s (sku=%s)",
                                                        itemType, virtualItem.getSku()
                                                ));
                                                return Optional.empty();
                                            })
                            ).orElse(null)
                    )
                    .put("title", virtualItem.getName())
                    .put("name", virtualItem.getName())
                    .put("description", virtualItem.getDescription())
                    .put("packageDisplayName", null)
                    .put("iconUrl", virtualItem.getImageUrl())
                    .put("skuDetailsToken", null)
                    .put("serializedDocid", null)
                    .put("oneTimePurchaseOfferDetails",
                            Optional.ofNullable(virtualItem.getPrice()).flatMap(price -> {
                                // Errors while building the offer object are logged here and yield
                                // no offer. The product is still created, just without a one-time
                                // offer.
                                try {
                                    // formattedPrice is "n/a" when the amount or currency is null
                                    // or the formatter gives nothing. Micro amounts are written
                                    // with toPlainString, which avoids exponent notation, e.g.
                                    // 1000000 rather than 1E+6, and fullPriceMicros is the key the
                                    // offer constructor reads back.
                                    return Optional.of(
                                            new JSONObject()
                                                    .put("formattedPrice", Optional.ofNullable(price.getAmountDecimal()).flatMap(priceDecimal ->
                                                                    Optional.ofNullable(price.getCurrencyId()).flatMap(
                                                                            currencyId -> CurrencyFormatter.format(priceDecimal, price.getCurrencyId(), locale)
                                                                    )
                                                            )
                                                            .orElse("n/a")
                                                    )
                                                    .put("priceAmountMicros",
                                                            Optional.ofNullable(price.getAmountDecimal()).map(
                                                                            priceDecimal -> BigDecimalUtils.toMicros(priceDecimal).toPlainString()
                                                                    )
                                                                    .orElse(null)
                                                    )
                                                    .put("priceCurrencyCode", price.getCurrencyId())
                                                    .put("fullPriceMicros",
                                                        Optional.ofNullable(price.getAmountWithoutDiscountDecimal()).map(
                                                            priceDecimal -> BigDecimalUtils.toMicros(priceDecimal).toPlainString()
                                                        )
                                                        .orElse(null)
                                                    )
                                                    .put("offerIdToken",
                                                            // In lieu of a product details token
                                                            // we use a hash of the virtual item's fields
                                                            Optional.of(new ArrayList<Integer>(8)).map(
                                                                    l -> {
                                                                        // Each field's hash is appended in a fixed order.
                                                                        // List.hashCode depends on every element and its
                                                                        // position, so reordering, adding or removing a call
                                                                        // changes the token of every item.
                                                                        ListUtils.appendHashIfNotNull(l, virtualItem.getSku());
                                                                        ListUtils.appendHashIfNotNull(l, virtualItem.getType());
                                                                        ListUtils.appendHashIfNotNull(l, virtualItem.getVirtualItemType());

                                                                        // Nested parts such as limits, per-user limits and
                                                                        // the recurrent schedule are first hashed into their
                                                                        // own sub-lists. Each then contributes through those
                                                                        // sub-lists rather than as flat fields.
                                                                        ListUtils.appendHashIfNotNullAsList(l, virtualItem.getLimits(), limits -> {
                                                                            final ArrayList<Integer> limitsList = new ArrayList<>(1);
                                                                            ListUtils.appendHashIfNotNullAsList(limitsList, limits.getPerUser(), user -> {
                                                                                final ArrayList<Integer> userLimits = new ArrayList<>(3);
                                                                                ListUtils.appendHashIfNotNull(userLimits, user.getAvailable());
                                                                                ListUtils.appendHashIfNotNull(userLimits, user.getTotal());
                                                                                ListUtils.appendHashIfNotNullAsList(userLimits, user.getRecurrentSchedule(), recSchedule -> {
                                                                                    final ArrayList<Integer> recScheduleList = new ArrayList<>(2);
                                                                                    ListUtils.appendHashIfNotNull(recScheduleList, recSchedule.getIntervalType());
                                                                                    ListUtils.appendHashIfNotNull(recScheduleList, recSchedule.getResetNextDate());
                                                                                    return recScheduleList;
                                                                                });
                                                                                return userLimits;
                                                                            });
                                                                            return limitsList;
                                                                        });

                                                                        ListUtils.appendHashIfNotNull(l, virtualItem.isFree());

                                                                        ListUtils.appendHashIfNotNullAsList(l, virtualItem.getPrice(), currentPrice -> {
                                                                            final ArrayList<Integer> prices = new ArrayList<>(3);
                                                                            ListUtils.appendHashIfNotNull(prices, currentPrice.getAmountDecimal());
                                                                            ListUtils.appendHashIfNotNull(prices, currentPrice.getAmountWithoutDiscountDecimal());
                                                                            ListUtils.appendHashIfNotNull(prices, currentPrice.getCurrency());
                                                                            return prices;
                                                                        });

                                                                        ListUtils.appendHashIfNotNullList(l, virtualItem.getVirtualPrices(), virtualPrice -> {
                                                                            final ArrayList<Integer> virtualPrices = new ArrayList<>(4);
                                                                            ListUtils.appendHashIfNotNull(virtualPrices, virtualPrice.getSku());
                                                                            ListUtils.appendHashIfNotNull(virtualPrices, virtualPrice.getType());
                                                                            ListUtils.appendHashIfNotNull(virtualPrices, virtualPrice.isDefault());
                                                                            ListUtils.appendHashIfNotNullAsList(virtualPrices, virtualPrice.getCalculatedPrice(), calculatedPrice -> {
                                                                                final ArrayList<Integer> calculatedPrices = new ArrayList<>(2);
                                                                                ListUtils.appendHashIfNotNull(calculatedPrices, calculatedPrice.getAmount());
                                                                                ListUtils.appendHashIfNotNull(calculatedPrices, calculatedPrice.getAmountWithoutDiscount());
                                                                                return calculatedPrices;
                                                                            });
                                                                            // Yields nothing when no field of this virtual price
                                                                            // was hashed. Otherwise it yields the sub-list's
                                                                            // hash as one element.
                                                                            return virtualPrices.isEmpty()
                                                                                    ? Optional.empty()
                                                                                    : Optional.of(virtualPrices.hashCode());
                                                                        });

                                                                        // Attributes are hashed through their own hashCode,
                                                                        // so the token is only as stable as that
                                                                        // implementation.
                                                                        ListUtils.appendHashIfNotNullList(l, virtualItem.getAttributes(), attrib ->
                                                                                Optional.of(attrib.hashCode())
                                                                        );

                                                                        ListUtils.appendHashIfNotNullList(l, virtualItem.getPromotions(), promo -> {
                                                                            final ArrayList<Integer> promotions = new ArrayList<>(6);
                                                                                ListUtils.appendHashIfNotNull(promotions, promo.getDateStart());
                                                                                ListUtils.appendHashIfNotNull(promotions, promo.getDateEnd());
                                                                                ListUtils.appendHashIfNotNull(promotions, promo.getDiscount().getPercent());
                                                                                ListUtils.appendHashIfNotNull(promotions, promo.getDiscount().getValue());
                                                                                ListUtils.appendHashIfNotNull(promotions, promo.getBonus());
                                                                                ListUtils.appendHashIfNotNull(promotions, promo.getLimits());
                                                                                return promotions.isEmpty() ? Optional.empty()
                                                                                        : Optional.of(promotions.hashCode());
                                                                            }
                                                                        );

                                                                        ListUtils.appendHashIfNotNullAsList(l, virtualItem.getInventoryOption(), invOpts -> {
                                                                            final ArrayList<Integer> invOptsList = new ArrayList<>(2);
                                                                                // For the consumable option only its usage count is
                                                                                // hashed, through HashUtils.computeHashIfNotNull.
                                                                                ListUtils.appendHashIfNotNull(invOptsList, invOpts.getConsumable(), consumable ->
                                                                                        HashUtils.computeHashIfNotNull(consumable.getUsagesCount())
                                                                                );
                                                                                ListUtils.appendHashIfNotNull(invOptsList, invOpts.getExpirationPeriod());
                                                                                return invOptsList;
                                                                            }
                                                                        );

                                                                        // %x prints the int as unsigned hex, e.g. 255
                                                                        // becomes ff and -1 becomes ffffffff. The debug line
                                                                        // pairs the token with its sku.
                                                                        final String result = String.format("%x", l.hashCode());
                                                                        Logger.debug("sku=" + virtualItem.getSku() + " offerIdToken=" + result);
                                                                        return result;
                                                                    }
                                                            )
                                                            .orElse(null)
                                                    )
                                                    .put("discountDisplayInfo",
                                                            Optional.ofNullable(price.getAmountDecimal()).flatMap(
                                                                    priceDecimal -> Optional.ofNullable(price.getAmountWithoutDiscountDecimal())
                                                                            .filter(
                                                                                    priceWithoutDiscountDecimal ->
                                                                                            priceWithoutDiscountDecimal.compareTo(BigDecimal.ZERO) > 0
                                                                            ).flatMap(
                                                                                    priceWithoutDiscountDecimal -> Optional.ofNullable(price.getCurrencyId()).flatMap(
                                                                                            currencyId -> CurrencyFormatter.format(priceDecimal, price.getCurrencyId())
                                                                                    ).flatMap(
                                                                                            formattedPriceAmount -> {
                                                                                                // Reached only when both amounts and a currency are
                                                                                                // set and the undiscounted price is above zero,
                                                                                                // which also keeps the division off zero. Example:
                                                                                                // price 6.67 and full 10.00 give 667.00 / 10.00 =
                                                                                                // 66.70, intValue truncates that to 66, and the
                                                                                                // discount is 34. A price above the full price gives
                                                                                                // a negative result, which Math.max clamps to 0.
                                                                                                // This formatting uses the two-argument format,
                                                                                                // without the locale.
                                                                                                final long percentageDiscount = Math.max(0, 100 - priceDecimal.multiply(BigDecimal.valueOf(100))
                                                                                                        .divide(
                                                                                                                priceWithoutDiscountDecimal,
                                                                                                                RoundingMode.HALF_DOWN
                                                                                                        ).intValue()
                                                                                                );
                                                                                                // A failure building this object logs the error and
                                                                                                // drops only the discount info. The rest of the
                                                                                                // offer is kept.
                                                                                                try {
                                                                                                    return Optional.of(new JSONObject()
                                                                                                            .put("percentageDiscount", percentageDiscount)
                                                                                                            .put("formattedPrice", formattedPriceAmount)
                                                                                                    );
                                                                                                } catch (Exception e) {
                                                                                                    Logger.errorD(
                                                                                                            String.format(
                                                                                                                    Locale.getDefault(),
                                                                                                                    "Failed to serialize discount information (sku=%s)",
                                                                                                                    virtualItem.getSku()
                                                                                                            ), e
                                                                                                    );
                                                                                                    return Optional.empty();
                                                                                                }
                                                                                            }
                                                                                    )
                                                                            )
                                                            ).orElse(null)
                                                    )
                                    );
                                } catch (Exception e) {
                                    Logger.errorD(String.format(
                                            Locale.getDefault(),
                                            "Failed to parse virtual item's pricing (sku=%s)",
                                            virtualItem.getSku()
                                    ), e);
                                    return Optional.empty();
                                }
                            })
                            .orElseGet(() -> {
                                // With no price at all, the error is logged and null drops the
                                // oneTimePurchaseOfferDetails key. getOneTimePurchaseOfferDetails
                                // on the result then returns null.
                                Logger.error(
                                        String.format(
                                                Locale.getDefault(),
                                                "Virtual item doesn't have a price (sku=%s)",
                                                virtualItem.getSku()
                                        )
                                );
                                return null;
                            })
                    );

            // Serializes the built object and parses it again through the constructor. The result
            // is checked exactly like fetched product JSON, including the non-empty id and type
            // rule.
            return Either.right(new ProductDetails(productDetailsJson.toString()));
        } catch (Exception e) {
            // Exceptions are converted here rather than thrown. The message names the sku, and the
            // caught exception is passed along with code ERROR.
            return Either.left(
                    BillingResult.create(
                            BillingClient.BillingResponseCode.ERROR,
                            String.format("Failed to parse a virtual item (sku=%s)", virtualItem.getSku()), e
                    )
            );
        }
    }
}
