/*
 * Wraps a Locale, by default the JVM's current default, and derives from it the currency code of
 * the locale's country.
 */
package com.privonor.android.mobile;

import java.util.Currency;
import java.util.Locale;
import java.util.Optional;

/**
 * A locale, and the currency used in its country.
 */
public final class LocaleInfo {
    private final Locale locale;

    public LocaleInfo(final Locale locale) {
        this.locale = locale;
    }

    public static LocaleInfo getDefault() {
        return new LocaleInfo(Locale.getDefault());
    }

    public Locale getLocale() {
        return locale;
    }

    /** Empty for a locale without a country. */
    public Optional<NonEmptyString> getCurrencyCode() {
        try {
            // Currency.getInstance throws for a locale without a supported country and returns
            // null for a country without a currency. Both cases, like a blank code, come back as
            // empty.
            return Optional.ofNullable(Currency.getInstance(locale)).flatMap(c -> NonEmptyString.of(c.getCurrencyCode()));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    @Override
    public String toString() {
        return locale.toString();
    }
}
