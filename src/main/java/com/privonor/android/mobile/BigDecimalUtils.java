/*
 * Parses decimal text into BigDecimal values and returns an Either with an Error instead of
 * throwing, and scales amounts to micro units.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONObject;

final class BigDecimalUtils {
    public static BigDecimal micro() {
        return Internal.BIG_DECIMAL_MICRO;
    }

    /**
     * For example, 1.99 multiplied by the factor of one million gives a value of 1,990,000.
     */
    public static BigDecimal toMicros(BigDecimal self) {
        return self.multiply(micro());
    }

    public static Either<Error, BigDecimal> fromString(String string) {
        // Null and empty input are rejected before parsing.
        if (TextUtils.isEmpty(string)) {
            return Either.left(Error.forMessage(
                    "Cannot create a big decimal from an empty or null string"
            ));
        }
        // Malformed text such as "1,5" makes the constructor throw, and the exception becomes the
        // cause of the returned error.
        try {
            return Either.right(new BigDecimal(string));
        } catch (Exception ex) {
            return Either.left(Error.forThrowable(
                    String.format(Locale.getDefault(),
                            "Failed to create a big decimal from a string: %s", string),
                    ex
            ));
        }
    }

    public static Either<Error, BigDecimal> fromJsonString(
            JSONObject jsonObject,
            String name
    ) {
        // A missing key yields "" and so the empty-string error.
        return fromString(jsonObject.optString(name, ""));
    }

    public static Either<Error, Long> fromJsonStringAsLong(
            JSONObject jsonObject,
            String name
    ) {
        // longValue drops any fraction, so "12.9" gives 12. A value outside the long range wraps
        // to its low 64 bits instead of failing.
        return fromJsonString(jsonObject, name).mapRight(BigDecimal::longValue);
    }

    private static final class Internal {
        /**
         * Unscaled value 1 with scale -6 means 1 × 10^6, which is one million.
         */
        public static final BigDecimal BIG_DECIMAL_MICRO
                = BigDecimal.valueOf(1, -6);
    }
}
