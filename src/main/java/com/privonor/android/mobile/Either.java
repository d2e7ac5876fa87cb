/*
 * Holds exactly one of two values, a Left or a Right, tagged by a private int and stored in one
 * Object field. The static factories are the only way to build one. Every other method reads the
 * tag and routes the stored value to the matching function, consumer or Optional, so a Left passes
 * through Right-side operations unchanged and the other way round. merge folds a list of these
 * into one Right list, or into the first Left it finds.
 */
package com.privonor.android.mobile;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Either<A, B> {
    @NonNull
    public static <A, B> Either<A, B> left(@NonNull A value) {
        return new Either<>(Type.LEFT, value);
    }

    @NonNull
    public static <A, B> Either<A, B> right(@NonNull B value) {
        return new Either<>(Type.RIGHT, value);
    }

    /**
     * Creates a Right with no value, where only the side matters; dropRight in the future helpers
     * builds its results with it.
     */
    public static <A> Either<A, Void> rightUnit() {
        return new Either<>(Type.RIGHT, null);
    }

    public static <B> Either<Void, B> leftUnit() {
        return new Either<>(Type.LEFT, null);
    }

    @NonNull
    public Optional<A> asLeft() {
        return type == Type.LEFT ? Optional.of(getLeft()) : Optional.empty();
    }

    @NonNull
    public Optional<B> asRight() {
        return type == Type.RIGHT ? Optional.of(getRight()) : Optional.empty();
    }

    /**
     * Runs exactly one of the two consumers, chosen by the tag, and returns nothing.
     */
    public void voidFold(
        @NonNull Consumer<? super A> leftConsumer,
        @NonNull Consumer<? super B> rightConsumer) {

        if (type == Type.LEFT) {
            leftConsumer.accept(getLeft());
        } else {
            rightConsumer.accept(getRight());
        }
    }

    public <U> U fold(
        @NonNull Function<A, ? extends U> leftFunction,
        @NonNull Function<B, ? extends U> rightFunction) {

        return type == Type.LEFT ? leftFunction.apply(getLeft()) : rightFunction.apply(getRight());
    }

    /**
     * On a Right, a new Either holding the same Right value is built so that its Left type
     * parameter can differ.
     */
    @NonNull
    public <A1> Either<A1, B> mapLeft(@NonNull Function<A, A1> function) {
        return type == Type.LEFT ? Either.left(function.apply(getLeft())) : Either.right(getRight());
    }

    @NonNull
    public <B1> Either<A, B1> mapRight(@NonNull Function<B, B1> function) {
        return type == Type.RIGHT ? Either.right(function.apply(getRight())) : Either.left(getLeft());
    }

    @NonNull
    public <A1, B1> Either<A1, B1> mapBoth(
        @NonNull Function<A, A1> leftFunction,
        @NonNull Function<B, B1> rightFunction) {

        return type == Type.LEFT
            ? Either.left(leftFunction.apply(getLeft()))
            : Either.right(rightFunction.apply(getRight()));
    }

    /**
     * Unlike mapLeft, the function returns a whole Either, so a Left can turn into a Right; a
     * Right skips the function.
     */
    @NonNull
    public <A1> Either<A1, B> flatMapLeft(@NonNull Function<A, Either<A1, B>> function) {
        return type == Type.LEFT ? function.apply(getLeft()) : Either.right(getRight());
    }

    @NonNull
    public <B1> Either<A, B1> flatMapRight(@NonNull Function<B, Either<A, B1>> function) {
        return type == Type.RIGHT ? function.apply(getRight()) : Either.left(getLeft());
    }

    public void ifLeft(@NonNull Consumer<? super A> consumer) {
        if (type == Type.LEFT) {
            consumer.accept(getLeft());
        }
    }

    public void ifRight(@NonNull Consumer<? super B> consumer) {
        if (type == Type.RIGHT) {
            consumer.accept(getRight());
        }
    }

    /**
     * Casts without checking the tag, so callers must know the side first through isLeft, fold or
     * similar; the unchecked cast means a wrong side only fails later, where the value is used as
     * an A.
     */
    @NonNull
    public A getLeft() {
        //noinspection unchecked
        return (A) value;
    }

    @NonNull
    public B getRight() {
        //noinspection unchecked
        return (B) value;
    }

    /**
     * Keeps a Left value as is and converts a Right one through the function, so the result is
     * always of type A.
     */
    @NonNull
    public A getLeftOr(@NonNull Function<B, A> function) {
        return fold(leftValue -> leftValue, function);
    }

    @NonNull
    public B getRightOr(@NonNull Function<A, B> function) {
        return fold(function, rightValue -> rightValue);
    }

    /**
     * The fallback is evaluated by the caller before the call, even when this is a Right.
     */
    @NonNull
    public B getRightOr(@NonNull B value) {
        return fold(leftValue -> value, rightValue -> rightValue);
    }

    /**
     * The supplier is called only when value is null: ofNullable(null, () -> err) gives Left(err),
     * and ofNullable(5, ...) gives Right(5).
     */
    @NonNull
    public static <A, B> Either<A, B> ofNullable(
        @Nullable B value,
        @NonNull Supplier<? extends A> supplier) {

        return value == null ? left(supplier.get()) : right(value);
    }

    /**
     * true selects Right and false selects Left; only the chosen supplier is called.
     */
    @NonNull
    public static <A, B> Either<A, B> ofBoolean(
        boolean value,
        @NonNull Supplier<? extends A> leftSupplier,
        @NonNull Supplier<? extends B> rightSupplier) {

        return value ? right(rightSupplier.get()) : left(leftSupplier.get());
    }

    /**
     * A present Optional becomes a Right with its value; for an empty one the supplier builds the
     * Left.
     */
    @NonNull
    public static <A, B> Either<A, B> ofOptional(
        @NonNull Optional<B> optional,
        @NonNull Supplier<A> defaultSupplier) {

        return OptionalUtils.fold(optional, Either::right, () -> Either.left(defaultSupplier.get()));
    }

    public boolean isLeft() {
        return type == Type.LEFT;
    }

    public boolean isRight() {
        return type == Type.RIGHT;
    }

    /**
     * Returns a Right of all Right values in list order, or the first Left in list order; an empty
     * list gives a Right of an empty list.
     */
    public static <A, B> Either<A, List<B>> merge(@NonNull List<Either<A, B>> items) {
        // Once the running result is a Left, flatMapRight skips every later item; while it is a
        // Right, a Left item replaces it. For [Right 1, Left e, Right 3] the steps are Right[1],
        // Left e, Left e.
        return items.stream().reduce(
            Either.right(Collections.emptyList()),
            (result, item) -> result.flatMapRight(
                values -> item.mapRight(value -> {
                    // A fresh list is made at each step instead of appending to the previous one,
                    // so every step copies all earlier values.
                    List<B> newValues = new ArrayList<>(values.size() + 1);
                    newValues.addAll(values);
                    newValues.add(value);

                    return newValues;
                })
            ),
            (r1, r2) -> r1.flatMapRight(
                values1 -> r2.mapRight(values2 -> {
                    // This combiner runs only when the stream is split; a Left in the first part
                    // wins over the second, which keeps list order.
                    List<B> newValues = new ArrayList<>(values1.size() + values2.size());
                    newValues.addAll(values1);
                    newValues.addAll(values2);

                    return newValues;
                })
            )
        );
    }

    /**
     * SOURCE retention makes this a lint-time check only; at run time the tag is a plain int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Type.LEFT, Type.RIGHT})
    private @interface Type {
        int LEFT = 0;
        int RIGHT = 1;
    }

    @Type
    private final int type;

    @NonNull
    private final Object value;

    /**
     * Private, so the factories above are the only way in, and each of them pairs a tag with its
     * value.
     */
    private <T> Either(@Type int type, @NonNull T value) {
        this.type = type;
        this.value = value;
    }
}
