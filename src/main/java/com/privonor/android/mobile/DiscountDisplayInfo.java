/*
 * Instances are created only through parse, which reads both fields from one JSON object.
 */
package com.privonor.android.mobile;

import org.json.JSONObject;

/**
 * How much a one-time offer is discounted: in percent, and the discounted price formatted.
 */
public final class DiscountDisplayInfo {
    private final int percentageDiscount;
    private final String formattedPrice;

    private DiscountDisplayInfo(final int percentageDiscount, final String formattedPrice) {
        this.percentageDiscount = percentageDiscount;
        this.formattedPrice = formattedPrice;
    }

    static Either<Error, DiscountDisplayInfo> parse(final JSONObject json) {
        try {
            // Any exception, such as a missing key or a percentage that is not an integer, comes
            // back as a Left holding an Error instead of being thrown. For example,
            // {"percentageDiscount": 20} without formattedPrice yields a Left.
            return Either.right(new DiscountDisplayInfo(json.getInt("percentageDiscount"), json.getString("formattedPrice")));
        } catch (Exception e) {
            return Either.left(Error.of(e, "Failed to parse discount display info"));
        }
    }

    public int getPercentageDiscount() {
        return percentageDiscount;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }
}
