/*
 * Carries an error message and an optional cause. Static factories build it and format messages
 * with the default locale, and it converts into a billing result whose text is the same string
 * toString gives. One shared instance serves the not-implemented case.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public final class Error {
    @NonNull
    public static Error forNotImplemented() {
        // Returns the same instance on every call, created on first use by the holder class's
        // static initialiser.
        return NotImplementedInstanceHolder.instance;
    }

    @NonNull
    public static Error forMessage(@NonNull String message) {
        return new Error(message, null);
    }

    @NonNull
    public static Error forThrowable(@NonNull String message, @Nullable Throwable throwable) {
        return new Error(message, throwable);
    }

    @NonNull
    public static Error of(@NonNull Throwable throwable, @NonNull String message, @NonNull Object... args) {
        // String.format rules apply, so a literal percent sign in message must be written as %%.
        return forThrowable(String.format(Locale.getDefault(), message, args), throwable);
    }

    @NonNull
    public static Error of(@NonNull Throwable throwable) {
        // Only the throwable's toString text is kept; the throwable itself is not stored.
        return forMessage(throwable.toString());
    }

    @NonNull
    public static Error of(@NonNull String message, @NonNull Object... args) {
        return forMessage(String.format(Locale.getDefault(), message, args));
    }

    // Prefixes the error message with provided string.
    @NonNull
    public Error withPrefix(@NonNull String additionalMessage) {
        // No separator is inserted, so prefix "Load: " and message "failed" give "Load: failed";
        // the cause is carried over to the new Error.
        return new Error(additionalMessage + message, throwable);
    }

    @Override
    @NonNull
    public String toString() {
        // With message "Load failed" and a cause whose message is "timeout", this gives "Load
        // failed (timeout)"; without a cause it gives just the message.
        return String.format(Locale.getDefault(),"%s%s",
            message, throwable != null ? " (" + throwable.getMessage() + ")" : "");
    }

    @NonNull
    public BillingResult toBillingResult() {
        // Uses the generic ERROR response code.
        return toBillingResult(BillingClient.BillingResponseCode.ERROR);
    }

    @NonNull
    public BillingResult toBillingResult(@BillingClient.BillingResponseCode int responseCode) {
        return BillingResult.create(responseCode, toString());
    }

    @NonNull
    public String message;

    @Nullable
    public Throwable throwable;

    public Error(@NonNull String message, @Nullable Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    private static final class NotImplementedInstanceHolder {
        public static final Error instance = Error.forMessage("Not implemented");
    }
}
