/*
 * Formats money amounts as currency text for a given currency code. A CurrencyFormatter wraps a
 * locale-specific NumberFormat whose fraction digits are forced to zero for the listed currencies.
 * Static format first tries a caller-supplied reference locale. Otherwise it searches the default
 * locale and then all available locales for one whose currency matches. A process-wide Cache keeps
 * formatters per locale and per currency code, and failures along the way become empty Optionals
 * or logged errors instead of exceptions.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A convenience wrapper on {@link NumberFormat}{@code .getCurrencyInstance} allowing
 * to abstract away all the language and country-specific characteristics (as encoded by
 * {@link Locale}).
 */
@SuppressWarnings("unused")
final class CurrencyFormatter {

    /**
     * Currencies formatted without fraction digits.
     */
    private static final Set<String> ZERO_FRACTION_CURRENCIES = new HashSet<>(Arrays.asList(
            "BIF", // Burundian Franc
            "CLP", // Chilean Peso
            "DJF", // Djiboutian Franc
            "JPY", // Japanese Yen
            "KMF", // Comorian Franc
            "KRW", // South Korean Won
            "MGA", // Malagasy Ariary
            "PYG", // Paraguayan Guarani
            "RWF", // Rwandan Franc
            "UGX", // Ugandan Shilling
            "VND", // Vietnamese Dong
            "VUV", // Vanuatu Vatu
            "XAF", // Central African CFA Franc
            "XOF", // West African CFA Franc
            "XPF"  // CFP Franc
    ));



    /**
     * Mutates and returns the given format. For a listed currency such as JPY, both fraction-digit
     * bounds become 0, so 1234.56 renders as a whole 1235 under NumberFormat's default half-even
     * rounding. Other codes keep the locale's usual digits.
     */
    private static @NonNull NumberFormat adjustFractionDigits(
            @NonNull NumberFormat numberFormat,
            @NonNull String currencyCode
    ) {
        if (ZERO_FRACTION_CURRENCIES.contains(currencyCode)) {
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMaximumFractionDigits(0);
        }

        return numberFormat;
    }



    private final @NonNull LocaleInfo localeInfo;
    private final @NonNull NonEmptyString currencyCodeNE;
    /**
     * Created once per formatter and reused by every format call.
     */
    private final @NonNull NumberFormat numberFormat;



    public @NonNull LocaleInfo getLocaleInfo() {
        return localeInfo;
    }

    public @NonNull NonEmptyString getCurrencyCode() {
        return currencyCodeNE;
    }

    public @NonNull NumberFormat getNumberFormat() {
        return numberFormat;
    }



    /**
     * Returns locale-formatted text. If formatting throws, the error is logged and the
     * default-locale currency formatter is tried; if that also throws, an empty string is
     * returned.
     */
    public @NonNull String format(@NonNull BigDecimal bigDecimal) {
        try {
            return numberFormat.format(bigDecimal);
        } catch (Exception e) {
            // Read inside its own try, so a failing getCurrency still lets the log line print
            // "n/a" and the fallback run.
            Object currency;

            try {
                currency = numberFormat.getCurrency();
            } catch (Exception e1) {
                currency = null;
            }

            Logger.error(
                    String.format(
                            Locale.getDefault(),
                            "Failed to format a price (currency=%s)",
                            (currency != null) ? (currency) : ("n/a")));

            try {
                return NumberFormat.getCurrencyInstance().format(bigDecimal);
            } catch (Exception e1) {
                return "";
            }
        }
    }



    @Override
    public @NonNull String toString() {
        return String.format(Locale.getDefault(), "locale=%s currency_code=%s", localeInfo, currencyCodeNE);
    }



    /**
     * Same as the three-argument form with no reference locale, so only the cache search is used.
     */
    public static @NonNull Optional<String> format(
            @NonNull BigDecimal bigDecimal,
            @NonNull String currencyCode
    ) {
        return format(bigDecimal, currencyCode, null);
    }


    public static @NonNull Optional<String> format(
            @NonNull BigDecimal bigDecimal,
            @NonNull String currencyCode,
            @Nullable Locale reference
    ) {
        var cache = Cache.getInstance();
        // Fast path, used only when a reference locale is given and that locale's currency equals
        // currencyCode. A reference of Locale.JAPAN with "USD", for example, is filtered out.
        var fastPath = Optional.ofNullable(reference)
                .flatMap(x -> cache
                        .get(x)
                        .filter(formatter -> Cache.isMatchingCurrency(x, currencyCode)));

        fastPath.ifPresent(formatter -> {
            Logger.debug(
                    String.format(
                            Locale.getDefault(),
                            "Using reference currency formatter (%s)",
                            formatter));
        });

        // Falls back to the nearest-formatter lookup when the fast path is empty. The result is
        // empty when no locale matches the code.
        return OptionalUtils.or(fastPath, () -> cache.getNearestFormatterForCurrencyCode(currencyCode))
                .map(formatter -> formatter.format(bigDecimal));
    }



    CurrencyFormatter(
            @NonNull LocaleInfo localeInfo,
            @NonNull NonEmptyString currencyCodeNE,
            @NonNull NumberFormat numberFormat
    ) {
        this.localeInfo = localeInfo;
        this.currencyCodeNE = currencyCodeNE;
        this.numberFormat = numberFormat;
    }



    /**
     * When localeInfo yields no currency code, the left side carries an error message. Otherwise
     * the right side holds a formatter over the locale's currency NumberFormat with its fraction
     * digits adjusted. Any exception is caught and returned as a left error with its cause.
     */
    static @NonNull Either<Error, CurrencyFormatter> create(
            @NonNull LocaleInfo localeInfo
    ) {
        try {
            return Either.ofOptional(localeInfo.getCurrencyCode(), () -> {
                return Error.forMessage(
                        String.format(
                                Locale.getDefault(),
                                "Locale doesn't have a valid currency associated with it (locale=%s)",
                                localeInfo));
            }).mapRight(currencyCode -> {
                return new CurrencyFormatter(
                        localeInfo,
                        currencyCode,
                        adjustFractionDigits(
                                NumberFormat.getCurrencyInstance(localeInfo.getLocale()),
                                currencyCode.toString()));
            });
        } catch (Exception e) {
            return Either.left(
                    Error.forThrowable(
                            String.format(
                                    Locale.getDefault(),
                                    "Failed to create a currency formatter (locale=%s)",
                                    localeInfo),
                            e));
        }
    }



    /**
     * Process-wide store of formatters keyed by locale and by currency code. Both maps are
     * concurrent and filled with computeIfAbsent, so callers on different threads share the same
     * entries.
     */
    private static final class Cache {

        private static final @NonNull Cache instance = new Cache();

        private final @NonNull ConcurrentMap<String, CurrencyFormatter>
                /**
                 * Reuses already created instances of {@link CurrencyFormatter}
                 * per currency code, as looked up by
                 * {@code #getNearestFormatterForCurrencyCode}.
                 */
                currencyCodeToFormatterMap = new ConcurrentHashMap<>(4);

        private final @NonNull ConcurrentMap<Locale, CurrencyFormatter>
                /**
                 * Caches the formatters created per locale.
                 */
                localeToCurrencyFormatterMap = new ConcurrentHashMap<>(4);


        /**
         * For a code not yet cached, prefers the default locale if its currency matches, then the
         * first available locale that matches, and takes that locale's formatter from get. The
         * same object therefore sits in both maps. ConcurrentHashMap stores nothing when the
         * mapping function returns null, so a code with no matching locale is searched again on
         * the next call.
         */
        public @NonNull Optional<CurrencyFormatter> getNearestFormatterForCurrencyCode(
                @NonNull String currencyCode
        ) {
            return Optional.ofNullable(
                    currencyCodeToFormatterMap.computeIfAbsent(
                            currencyCode,
                            (x) -> {
                                return OptionalUtils.or(
                                        /* default locale */
                                        Optional
                                                .of(Locale.getDefault())
                                                .filter(y -> isMatchingCurrency(y, x)),
                                        /* any locale */
                                        () -> Arrays
                                                .stream(Locale.getAvailableLocales())
                                                .filter(y -> isMatchingCurrency(y, x))
                                                .findFirst())

                                        .flatMap(this::get)
                                        .orElse(null);
                            }));
        }


        /**
         * Creates and caches the formatter for a locale on first request. A failed create is
         * logged and yields null, which leaves no entry. Any exception thrown while computing
         * yields an empty Optional.
         */
        public @NonNull Optional<CurrencyFormatter> get(@NonNull Locale locale) {
            try {
                return Optional.ofNullable(
                        localeToCurrencyFormatterMap.computeIfAbsent(
                                locale,
                                (key) -> {
                                    return create(new LocaleInfo(key))
                                            .fold(
                                                    (Error it) -> {
                                                        Logger.errorD(it.toString());
                                                        return null;
                                                    },
                                                    (formatter) -> formatter);
                                }));
            } catch (Exception e) {
                return Optional.empty();
            }
        }

        public static @NonNull Cache getInstance() {
            return instance;
        }

        /**
         * True only when the locale's currency code equals the given code. Currency.getInstance
         * throws for a locale without a supported country; that exception is caught and reported
         * as false.
         */
        private static boolean isMatchingCurrency(
                @NonNull Locale locale,
                @NonNull String currencyCode
        ) {
            try {
                return Optional.ofNullable(Currency.getInstance(locale))
                        .filter(currency -> TextUtils.equals(currency.getCurrencyCode(), currencyCode))
                        .isPresent();
            } catch (Exception e) {
                return false;
            }
        }
    }
}
