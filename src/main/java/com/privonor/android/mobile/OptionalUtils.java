/*
 * Static helpers that either branch on an Optional or build one lazily. Each function or supplier
 * runs only on the branch that needs it.
 */
package com.privonor.android.mobile;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

final class OptionalUtils {
    /**
     * Returns the result of whichever branch ran. voidFold below is the same choice made for side
     * effects only.
     */
    static <T, U> U fold(final Optional<T> optional, final Function<T, U> onPresent, final Supplier<U> onEmpty) {
        return optional.isPresent() ? onPresent.apply(optional.get()) : onEmpty.get();
    }

    static <T> void voidFold(final Optional<T> optional, final Consumer<T> onPresent, final Runnable onEmpty) {
        if (optional.isPresent())
            onPresent.accept(optional.get());
        else
            onEmpty.run();
    }

    /** The supplier's value when the condition holds, otherwise empty. */
    static <T> Optional<T> of(final boolean condition, final Supplier<T> supplier) {
        return condition ? Optional.of(supplier.get()) : Optional.empty();
    }

    /** The value, or the fallback's value when it is null. */
    static <T> Optional<T> of(final T value, final Supplier<T> fallback) {
        // Optional.of throws if the fallback also yields null, so this never returns an empty
        // Optional.
        return Optional.of(value != null ? value : fallback.get());
    }

    static <T> Optional<T> or(final Optional<T> optional, final Supplier<Optional<T>> other) {
        // other is called only when the first Optional is empty. For example, or(Optional.of(1),
        // s) returns 1 without calling s.
        return optional.isPresent() ? optional : other.get();
    }
}
