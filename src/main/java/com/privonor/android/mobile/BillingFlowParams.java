/*
 * Builds and validates the parameters for a purchase flow. ProductDetailsParams pairs a product
 * with an offer token taken from its one-time offer. SubscriptionUpdateParams describes which
 * earlier purchase a subscription change replaces. The outer Builder gathers these along with
 * optional account, profile, payload, transaction and tracking values, normalizing empty strings
 * to null. Its build method checks the product list and builds the nested subscription parameters
 * only then, so all validation errors surface from BillingFlowParams.Builder.build.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class BillingFlowParams {
    /**
     * Package-private; external callers reach it only through setSubscriptionUpdateParams, which
     * copies it back into a builder.
     */
    static final class SubscriptionUpdateParams {
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Source retention only, so the annotation is checked by tooling and leaves no trace at
         * runtime; the field stays a plain int.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ReplacementMode {
            int UNKNOWN_REPLACEMENT_MODE = 0;

            int WITH_TIME_PRORATION = 1;

            int CHARGE_PRORATED_PRICE = 2;

            int WITHOUT_PRORATION = 3;

            int CHARGE_FULL_PRICE = 5;

            int DEFERRED = 6;
        }

        /**
         * Exactly one of this and the next field is present after a successful build.
         */
        private final Optional<String> maybeOldPurchaseToken;
        private final Optional<String> maybeOriginalExternalTransactionId;
        private final int subscriptionReplacementMode;

        private SubscriptionUpdateParams(
                Optional<String> maybeOldPurchaseToken,
                Optional<String> maybeOriginalExternalTransactionId,
                @ReplacementMode int subscriptionReplacementMode
        ) {
            this.maybeOldPurchaseToken = maybeOldPurchaseToken;
            this.maybeOriginalExternalTransactionId = maybeOriginalExternalTransactionId;
            this.subscriptionReplacementMode = subscriptionReplacementMode;
        }

        public static final class Builder {
            private Optional<String> maybeOldPurchaseToken = Optional.empty();
            private Optional<String> maybeOriginalExternalTransactionId = Optional.empty();

            /**
             * Defaults to UNKNOWN_REPLACEMENT_MODE (0) when the setter is never called.
             */
            @SubscriptionUpdateParams.ReplacementMode
            private int subscriptionReplacementMode =
                    SubscriptionUpdateParams.ReplacementMode.UNKNOWN_REPLACEMENT_MODE;

            private Builder() {
            }

            /**
             * Copies an already built instance back into a builder, so build reruns its checks
             * when the outer flow params are built.
             */
            private Builder(SubscriptionUpdateParams subscriptionUpdateParams) {
                this.maybeOldPurchaseToken = subscriptionUpdateParams.maybeOldPurchaseToken;
                this.maybeOriginalExternalTransactionId = subscriptionUpdateParams.maybeOriginalExternalTransactionId;
                this.subscriptionReplacementMode = subscriptionUpdateParams.subscriptionReplacementMode;
            }

            public Builder setOldPurchaseToken(String oldPurchaseToken) {
                // Optional.of, so a null token cannot be stored as "present".
                this.maybeOldPurchaseToken = Optional.of(oldPurchaseToken);

                return this;
            }

            public Builder setOriginalExternalTransactionId(String originalExternalTransactionId) {
                this.maybeOriginalExternalTransactionId = Optional.of(originalExternalTransactionId);

                return this;
            }

            public Builder setSubscriptionReplacementMode(@SubscriptionUpdateParams.ReplacementMode int subscriptionReplacementMode) {
                this.subscriptionReplacementMode = subscriptionReplacementMode;

                return this;
            }

            // Exactly one of the old purchase token and the original external transaction id must be set
            SubscriptionUpdateParams build() {
                if (maybeOldPurchaseToken.isPresent() && maybeOriginalExternalTransactionId.isPresent()) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both");
                }

                // The both-present case has already thrown, so this check only catches the case
                // where neither field is set.
                final boolean areBothPresentOrMissing = maybeOldPurchaseToken.isPresent() == maybeOriginalExternalTransactionId.isPresent();

                if (areBothPresentOrMissing) {
                    throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided");
                }

                return new SubscriptionUpdateParams(
                        maybeOldPurchaseToken,
                        maybeOriginalExternalTransactionId,
                        subscriptionReplacementMode
                );
            }
        }
    }

    /**
     * Immutable pair of a product and the offer token to buy it with; instances come only from the
     * builder.
     */
    public static final class ProductDetailsParams {
        public static Builder newBuilder() {
            return new Builder();
        }

        public ProductDetails getProductDetails() {
            return productDetails;
        }

        /**
         * Never null after build; a missing token is returned as an empty string.
         */
        public String getOfferToken() {
            return offerToken;
        }

        private final ProductDetails productDetails;
        private final String offerToken;

        private ProductDetailsParams(
                ProductDetails productDetails,
                String offerToken
        ) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public final static class Builder {
            private ProductDetails productDetails = null;
            private String offerToken = null;

            private Builder() {
            }

            Builder setOfferToken(String offerToken) {
                // Trims the token and stores null for null, empty or whitespace-only input. For
                // example, "  abc " becomes "abc" and "   " becomes null.
                this.offerToken = Optional.ofNullable(offerToken)
                        .map(String::trim)
                        .filter(s -> !TextUtils.isEmpty(s))
                        .orElse(null);

                return this;
            }

            /**
             * Also overwrites any offer token set earlier, so call setOfferToken afterwards to
             * override the derived token. The product must not be null because its offer details
             * are read at once.
             */
            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;

                // Uses the one-time purchase offer's id token when one exists and is non-empty;
                // otherwise the token is cleared to null.
                return this.setOfferToken(
                        Optional.ofNullable(productDetails.getOneTimePurchaseOfferDetails())
                                .flatMap(oneTimePurchaseOfferDetails -> Optional.of(oneTimePurchaseOfferDetails.getOfferIdToken())
                                        .filter(offerIdToken -> !TextUtils.isEmpty(offerIdToken)))
                                .orElse(null)
                );
            }

            /**
             * @throws IllegalArgumentException
             */
            public ProductDetailsParams build() throws IllegalArgumentException {
                // The offer token is optional and the product is not, so a builder that never
                // received a product fails here.
                if (productDetails == null) {
                    throw new IllegalArgumentException("ProductDetails is required for constructing ProductDetailsParams");
                }

                return new ProductDetailsParams(
                        productDetails,
                        Optional.ofNullable(offerToken).orElse("")
                );
            }
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean isOfferPersonalized = false;
        private String obfuscatedAccountId = null;
        private String obfuscatedProfileId = null;
        /**
         * Empty both when the setter was never called and when it got an empty list; build rejects
         * either case with the same message.
         */
        private Optional<List<BillingFlowParams.ProductDetailsParams>> maybeProductDetailsParamsList = Optional.empty();
        private String developerPayload = null;
        private String externalTransactionId = null;
        private String externalTransactionToken = null;
        private String trackingId = null;
        /**
         * Stays null unless setSubscriptionUpdateParams is called; build then leaves
         * subscriptionUpdateParams null.
         */
        private SubscriptionUpdateParams.Builder subscriptionUpdateParamsBuilder;

        /**
         * Passed through as given; null means no payment method is forced.
         */
        private Integer paymentMethodId = null;

        Builder() {
        }

        Builder setIsOfferPersonalized(boolean isOfferPersonalized) {
            this.isOfferPersonalized = isOfferPersonalized;

            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            // Null and "" both become null; whitespace is kept as is, unlike the offer token.
            this.obfuscatedAccountId = TextUtils.isEmpty(obfuscatedAccountId) ? null : obfuscatedAccountId;

            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = TextUtils.isEmpty(obfuscatedProfileId) ? null : obfuscatedProfileId;

            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            // Copies non-empty lists into a new ArrayList, so later edits to the caller's list do
            // not reach the built params. Builds from the same builder share that one copy.
            this.maybeProductDetailsParamsList = Optional.of(productDetailsParamsList)
                    .filter(list -> !list.isEmpty())
                    .map(list -> new ArrayList<ProductDetailsParams>(productDetailsParamsList));

            return this;
        }

        Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
            this.subscriptionUpdateParamsBuilder = new SubscriptionUpdateParams.Builder(subscriptionUpdateParams);

            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = TextUtils.isEmpty(developerPayload) ? null : developerPayload;

            return this;
        }

        public Builder setExternalTransactionId(String externalTransactionId) {
            this.externalTransactionId = TextUtils.isEmpty(externalTransactionId) ? null : externalTransactionId;

            return this;
        }

        public Builder setTrackingId(String trackingId) {
            this.trackingId = TextUtils.isEmpty(trackingId)
                    ? null
                    : trackingId;

            return this;
        }

        public Builder setForcePaymentMethodId(Integer paymentMethodId) {
            this.paymentMethodId = paymentMethodId;

            return this;
        }

        Builder setExternalTransactionToken(String externalTransactionToken) {
            this.externalTransactionToken = TextUtils.isEmpty(externalTransactionToken)
                    ? null
                    : externalTransactionToken;

            return this;
        }

        public BillingFlowParams build() {
            // Runs only when a non-empty list is present; orElseThrow below handles the empty
            // case.
            return maybeProductDetailsParamsList.map(productDetailsParamsList -> {
                // The first entry is the reference that every later entry must match, so it is
                // checked on its own for null.
                final Optional<ProductDetails> maybeFirstProductDetails = Optional.ofNullable(productDetailsParamsList.get(0))
                        .map(ProductDetailsParams::getProductDetails);

                if (!maybeFirstProductDetails.isPresent()) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null");
                }

                final ProductDetails firstProductDetails = maybeFirstProductDetails.get();

                final String firstProductDetailsProductType = firstProductDetails.getProductType();
                final String firstProductDetailsPackageDisplayName = firstProductDetails.getPackageDisplayName();

                // Checks entries from the second on. Each mismatch maps to an Error and matches
                // map to null, which the filter drops. findFirst is lazy, so checking stops at the
                // first bad entry and only that message is thrown.
                final Optional<Error> firstError = productDetailsParamsList.stream().skip(1).map(
                        productDetailsParams -> {
                            if (productDetailsParams == null) {
                                return Error.forMessage("ProductDetailsParams cannot be null");
                            }

                            final ProductDetails productDetails = productDetailsParams.getProductDetails();

                            // A "play_pass_subs" entry is accepted after any first type. For
                            // example, with a first entry of type "subs", later entries may be
                            // "subs" or "play_pass_subs" but not "inapp".
                            if (!(productDetails.getProductType().equals("play_pass_subs") || productDetails.getProductType().equals(firstProductDetailsProductType))) {
                                return Error.forMessage("All products must have same ProductType");
                            }
                            if (!productDetails.getPackageDisplayName().equals(firstProductDetailsPackageDisplayName)) {
                                return Error.forMessage("All products must have the same package name");
                            }

                            return null;
                        }
                ).filter(Objects::nonNull).findFirst();

                if (firstError.isPresent()) {
                    throw new IllegalArgumentException(firstError.get().toString());
                }

                // Subscription parameters are validated here, so their token/id check throws from
                // this build call.
                final SubscriptionUpdateParams subscriptionUpdateParams = Optional.ofNullable(this.subscriptionUpdateParamsBuilder)
                        .map(SubscriptionUpdateParams.Builder::build)
                        .orElse(null);

                return new BillingFlowParams(
                        isOfferPersonalized,
                        obfuscatedAccountId,
                        obfuscatedProfileId,
                        productDetailsParamsList,
                        subscriptionUpdateParams,
                        developerPayload,
                        externalTransactionId,
                        externalTransactionToken,
                        trackingId,
                        paymentMethodId
                );
            }).orElseThrow(() -> new IllegalArgumentException("ProductDetailsParams list cannot be empty"));
        }
    }

    BillingFlowParams(
            boolean isOfferPersonalized,
            String obfuscatedAccountId,
            String obfuscatedProfileId,
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList,
            BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams,
            String developerPayload,
            String externalTransactionId,
            String externalTransactionToken,
            String trackingId,
            Integer forcePaymentMethodId
    ) {
        this.isOfferPersonalized = isOfferPersonalized;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.productDetailsParamsList = productDetailsParamsList;
        this.subscriptionUpdateParams = subscriptionUpdateParams;
        this.developerPayload = developerPayload;
        this.externalTransactionId = externalTransactionId;
        this.externalTransactionToken = externalTransactionToken;
        this.trackingId = trackingId;
        this.paymentMethodId = forcePaymentMethodId;
    }

    final boolean isOfferPersonalized;
    final String obfuscatedAccountId;
    final String obfuscatedProfileId;
    final List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
    final BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams;
    final String developerPayload;
    final String externalTransactionId;
    final String externalTransactionToken;
    final String trackingId;
    final Integer paymentMethodId;
}
