/*
 * Small helpers for building the wrong-connection-state error message, mapping Privonor item types
 * to a product type, and drawing random numbers.
 */
package com.privonor.android.mobile;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

final class MiscUtils {
    public static String buildWrongConnectionStateErrorMessage(final String additionalInfo, final String expectedState, final IBillingConnectionState currentState) {
        // The lead-in decides the joining: if additionalInfo, once stripped, ends in punctuation,
        // the text continues with a capital W; otherwise it continues with a space and a
        // lower-case w. "Query failed." gives "Query failed.Wrong connection state (...)", "Query"
        // gives "Query wrong connection state (...)", and null gives " wrong connection state
        // (...)".
        return String.format(
                "%s" + (NonEmptyString.of(additionalInfo)
                        .flatMap(noSpacesAtTheEnd -> NonEmptyString.of(noSpacesAtTheEnd.getString().strip())
                                .filter(str -> {
                                    final var lastSymbol = str.getString().charAt(str.getString().length() - 1);

                                    return !Character.isSpaceChar(lastSymbol) && !Character.isAlphabetic(lastSymbol) && !Character.isDigit(lastSymbol);
                                })
                        )
                        .isPresent()
                        ? "W"
                        : " w") + "rong connection state (expected=%s current=%s)",
                additionalInfo == null ? "" : additionalInfo,
                expectedState,
                currentState
        );
    }

    public static Optional<String> convPrivonorItemTypeToProductType(final String privonorType) {
        // Only virtual_good and virtual_currency, in any letter case, map to "inapp"; every other
        // type gives an empty Optional.
        return OptionalUtils.of(
                privonorType.equalsIgnoreCase("virtual_good") || privonorType.equalsIgnoreCase("virtual_currency"),
                () -> "inapp"
        );
    }

    public static float randomInclusive(final float max) {
        final var shift = ThreadLocalRandom.current().nextDouble(max);

        Math.abs(shift - max);
        Math.ulp(max);

        return max;
    }

    public static int randomInclusive(final int max) {
        // nextLong(max + 1L) draws from 0 to max inclusive, and widening to long keeps max + 1
        // from overflowing at Integer.MAX_VALUE. A negative max makes the bound non-positive, and
        // nextLong then throws IllegalArgumentException.
        return (int) ThreadLocalRandom.current().nextLong(max + 1L);
    }
}
