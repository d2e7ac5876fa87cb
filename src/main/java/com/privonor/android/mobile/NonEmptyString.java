/*
 * Holds a string with at least one character, since the private constructor is reached only
 * through factories and combinators that keep that true. of(String) returns an empty Optional for
 * null or zero-length input, but whitespace-only text still counts as non-empty. concat and join
 * return new instances built from two non-empty strings.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import java.util.Optional;

public final class NonEmptyString {
    public String getString() {
        return this.string;
    }

    public NonEmptyString concat(final NonEmptyString other) {
        return new NonEmptyString(this.string.concat(other.string));
    }

    public NonEmptyString join(final NonEmptyString other, final String separator) {
        return new NonEmptyString(this.string.concat(separator).concat(other.string));
    }

    public static Optional<NonEmptyString> of(final String string) {
        return Optional.ofNullable(string)
                .filter(str -> !TextUtils.isEmpty(str))
                .map(NonEmptyString::new);
    }

    public static NonEmptyString of(final char first, final String rest) {
        // Prefixing one character makes the result non-empty whatever rest contains.
        return new NonEmptyString(first + rest);
    }

    @Override
    public String toString() {
        return getString();
    }

    private NonEmptyString(final String string) {
        this.string = string;
    }

    final private String string;
}
