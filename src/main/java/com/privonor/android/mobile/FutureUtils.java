/*
 * Chains CompletableFuture stages whose values are Either or Optional, so success and failure
 * travel as values instead of exceptions. Most operations have an overload that takes an
 * ExecutorService. The overload without one passes null, and a null executor runs the stage on
 * CompletableFuture's default async pool. The combining helpers concat, append, join, sequence and
 * parallel reduce several futures into one Either of a list, which stops at the first Left in list
 * order. runWithRetry wraps a billing call in AsyncRetryScheduler.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

final class FutureUtils {
    /**
     * Returns a future that is already completed, so async stages chained on it can run right away
     * on their executor.
     */
    public static <A, B> CompletableFuture<Either<A, B>> completedAsLeft(@NonNull A value) {
        return CompletableFuture.completedFuture(Either.left(value));
    }

    @NonNull
    public static <A, B> CompletableFuture<Either<A, B>> completedAsRight(@NonNull B value) {
        return CompletableFuture.completedFuture(Either.right(value));
    }

    /**
     * complete has no effect if the future is already done, so the first completion wins.
     */
    public static <A, B> void completeAsLeft(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull A value) {

        future.complete(Either.left(value));
    }

    public static <A, B> void completeAsRight(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull B value) {

        future.complete(Either.right(value));
    }

    /**
     * Only a Left value goes through function; a Right is passed through, rewrapped.
     */
    @NonNull
    public static <A, B, A1> CompletableFuture<Either<A1, B>> mapLeft(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Function<A, A1> function,
            @Nullable ExecutorService executor) {

        return map(future, result -> result.mapLeft(function), executor);
    }

    @NonNull
    public static <A, B, A1> CompletableFuture<Either<A1, B>> mapLeft(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Function<A, A1> function) {

        return mapLeft(future, function, null);
    }

    @NonNull
    public static <A, B, B1> CompletableFuture<Either<A, B1>> mapRight(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Function<B, B1> function,
            @Nullable ExecutorService executor) {

        return map(future, result -> result.mapRight(function), executor);
    }

    @NonNull
    public static <A, B, B1> CompletableFuture<Either<A, B1>> mapRight(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Function<B, B1> function) {

        return mapRight(future, function, null);
    }

    /**
     * Always uses an async variant, so function runs on the given executor or on the default async
     * pool rather than inline through thenApply.
     */
    @NonNull
    public static <T, U> CompletableFuture<U> map(
            @NonNull CompletableFuture<T> future,
            @NonNull Function<T, U> function,
            @Nullable ExecutorService executor) {

        return executor != null
            ? future.thenApplyAsync(function, executor)
            : future.thenApplyAsync(function);
    }

    @NonNull
    public static <T, U> CompletableFuture<U> map(
            @NonNull CompletableFuture<T> future,
            @NonNull Function<T, U> function) {

        return map(future, function, null);
    }

    /**
     * An empty Optional stays empty without calling function, and a present value is mapped and
     * rewrapped. function must not return null: Optional.of rejects it, and the returned future
     * would then complete exceptionally.
     */
    @NonNull
    public static <T, U> CompletableFuture<Optional<U>> mapT(
            @NonNull CompletableFuture<Optional<T>> future,
            @NonNull Function<T, U> function,
            @Nullable ExecutorService executor) {

        return flatMapT(
            future,
            value -> CompletableFuture.completedFuture(Optional.of(function.apply(value))),
            executor);
    }

    @NonNull
    public static <T, U> CompletableFuture<Optional<U>> mapT(
            @NonNull CompletableFuture<Optional<T>> future,
            @NonNull Function<T, U> function) {

        return mapT(future, function, null);
    }

    /**
     * function returns a future that is flattened into the result, so that future's completion
     * decides when the result completes.
     */
    @NonNull
    public static <T, U> CompletableFuture<U> flatMap(
            @NonNull CompletableFuture<T> future,
            @NonNull Function<T, CompletableFuture<U>> function,
            @Nullable ExecutorService executor) {

        return executor != null
            ? future.thenComposeAsync(function, executor)
            : future.thenComposeAsync(function);
    }

    @NonNull
    public static <T, U> CompletableFuture<U> flatMap(
            @NonNull CompletableFuture<T> future,
            @NonNull Function<T, CompletableFuture<U>> function) {

        return flatMap(future, function, null);
    }

    @NonNull
    public static <T, U> CompletableFuture<Optional<U>> flatMapT(
            @NonNull CompletableFuture<Optional<T>> future,
            @NonNull Function<T, CompletableFuture<Optional<U>>> function) {

        return flatMapT(future, function, null);
    }

    /**
     * Only a present value reaches function; an empty Optional short-circuits to an already
     * completed empty future.
     */
    @NonNull
    public static <T, U> CompletableFuture<Optional<U>> flatMapT(
            @NonNull CompletableFuture<Optional<T>> future,
            @NonNull Function<T, CompletableFuture<Optional<U>>> function,
            @Nullable ExecutorService executor) {

        return flatMap(future, optional -> OptionalUtils.fold(optional, function, () ->
            CompletableFuture.completedFuture(Optional.empty())), executor);
    }

    @NonNull
    public static <A, B, A1, B1> CompletableFuture<Either<A1, B1>> mapBoth(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Function<A, A1> leftFunction,
            @NonNull Function<B, B1> rightFunction,
            @Nullable ExecutorService executor) {

        // A null executor runs the stage on the default async pool, like map.
        return map(future, result -> result.mapBoth(leftFunction, rightFunction), executor);
    }

    /**
     * A Right is rewrapped by completedAsRight into an already completed future, so only a Left
     * waits on the future that function returns.
     */
    @NonNull
    public static <A, B, A1> CompletableFuture<Either<A1, B>> flatMapLeft(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Function<A, CompletableFuture<Either<A1, B>>> function,
            @Nullable ExecutorService executor) {

        return flatMap(future, result -> result.fold(function, FutureUtils::completedAsRight), executor);
    }

    @NonNull
    public static <A, B, A1> CompletableFuture<Either<A1, B>> flatMapLeft(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Function<A, CompletableFuture<Either<A1, B>>> function) {

        return flatMapLeft(future, function, null);
    }

    /**
     * Mirrors flatMapLeft: a Left short-circuits through completedAsLeft and a Right goes to
     * function. concat and append stop at the first Left this way.
     */
    @NonNull
    public static <A, B, B1> CompletableFuture<Either<A, B1>> flatMapRight(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Function<B, CompletableFuture<Either<A, B1>>> function,
            @Nullable ExecutorService executor) {

        return flatMap(future, result -> result.fold(FutureUtils::completedAsLeft, function), executor);
    }

    @NonNull
    public static <A, B, B1> CompletableFuture<Either<A, B1>> flatMapRight(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Function<B, CompletableFuture<Either<A, B1>>> function) {

        return flatMapRight(future, function, null);
    }

    /**
     * The stage created by thenAcceptAsync is not returned, so callers cannot wait for consumer,
     * and neither a failure of future nor an exception from consumer reaches them.
     */
    public static <T> void ifCompleted(
            @NonNull CompletableFuture<T> future,
            @NonNull Consumer<? super T> consumer,
            @Nullable ExecutorService executor) {

        if (executor != null) {
            future.thenAcceptAsync(consumer, executor);
        } else {
            future.thenAcceptAsync(consumer);
        }
    }

    public static <T> void ifCompleted(
            @NonNull CompletableFuture<T> future,
            @NonNull Consumer<? super T> consumer) {

        ifCompleted(future, consumer, null);
    }

    public static <A, B> void ifLeft(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Consumer<? super A> consumer) {

        ifLeft(future, consumer, null);
    }

    /**
     * consumer runs only for a Left; for a Right the stage finishes without calling it.
     */
    public static <A, B> void ifLeft(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Consumer<? super A> consumer,
            @Nullable ExecutorService executor) {

        if (executor != null) {
            future.thenAcceptAsync(result -> result.ifLeft(consumer), executor);
        } else {
            future.thenAcceptAsync(result -> result.ifLeft(consumer));
        }
    }

    public static <A, B> void ifRight(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Consumer<? super B> consumer) {

        ifRight(future, consumer, null);
    }

    public static <A, B> void ifRight(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Consumer<? super B> consumer,
            @Nullable ExecutorService executor) {

        if (executor != null) {
            future.thenAcceptAsync(result -> result.ifRight(consumer), executor);
        } else {
            future.thenAcceptAsync(result -> result.ifRight(consumer));
        }
    }

    /**
     * Collapses the Either into one value of type U, using the function that matches the side.
     */
    @NonNull
    public static <A, B, U> CompletableFuture<U> fold(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Function<A, ? extends U> leftFunction,
            @NonNull Function<B, ? extends U> rightFunction,
            @Nullable ExecutorService executor) {

        return map(future, result -> result.fold(leftFunction, rightFunction), executor);
    }

    @NonNull
    public static <A, B, U> CompletableFuture<U> fold(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Function<A, ? extends U> leftFunction,
            @NonNull Function<B, ? extends U> rightFunction) {

        return fold(future, leftFunction, rightFunction, null);
    }

    public static <A, B> void voidFold(
            @NonNull CompletableFuture<Either<A, B>> future,
            @NonNull Consumer<? super A> leftConsumer,
            @NonNull Consumer<? super B> rightConsumer,
            @Nullable ExecutorService executor) {

        // A null executor runs the stage on the default async pool, like mapBoth.
        ifCompleted(future, result -> result.voidFold(leftConsumer, rightConsumer), executor);
    }

    /**
     * Puts the value in a Left when predicate holds and otherwise builds a Right from
     * defaultSupplier; with predicate x -> x > 0, the value 5 gives Left(5) and -1 gives a Right
     * of the supplied value.
     */
    @NonNull
    public static <A, B> CompletableFuture<Either<A, B>> toLeft(
            @NonNull CompletableFuture<A> future,
            @NonNull Function<? super A, Boolean> predicate,
            @NonNull Supplier<? extends B> defaultSupplier,
            @Nullable ExecutorService executor) {

        return map(future,
            value -> predicate.apply(value) ? Either.left(value) : Either.right(defaultSupplier.get()),
            executor);
    }

    @NonNull
    public static <A, B> CompletableFuture<Either<A, B>> toLeft(
            @NonNull CompletableFuture<A> future,
            @NonNull Function<? super A, Boolean> predicate,
            @NonNull Supplier<? extends B> defaultSupplier) {

        return toLeft(future, predicate, defaultSupplier, null);
    }

    /**
     * The opposite of toLeft: a value that passes predicate becomes a Right, and any other value
     * gives a Left built by defaultSupplier.
     */
    @NonNull
    public static <A, B> CompletableFuture<Either<A, B>> toRight(
            @NonNull CompletableFuture<B> future,
            @NonNull Function<? super B, Boolean> predicate,
            @NonNull Supplier<? extends A> defaultSupplier,
            @Nullable ExecutorService executor) {

        return map(future,
            value -> predicate.apply(value) ? Either.right(value) : Either.left(defaultSupplier.get()),
            executor);
    }

    @NonNull
    public static <A, B> CompletableFuture<Either<A, B>> toRight(
            @NonNull CompletableFuture<B> future,
            @NonNull Function<? super B, Boolean> predicate,
            @NonNull Supplier<? extends A> defaultSupplier) {

        return toRight(future, predicate, defaultSupplier, null);
    }

    /**
     * Returns one shared completed future on every call instead of allocating a new one.
     */
    public static CompletableFuture<Boolean> completedAsTrue() {
        return COMPLETABLE_FUTURE_TRUE;
    }

    public static CompletableFuture<Boolean> completedAsFalse() {
        return COMPLETABLE_FUTURE_FALSE;
    }

    /**
     * Wraps the message in an Error with no cause; like completeAsLeft, this does nothing if the
     * future is already done.
     */
    public static <B> void completeAsError(
            @NonNull CompletableFuture<Either<Error, B>> future,
            @NonNull String errorMessage) {

        completeAsLeft(future, Error.forMessage(errorMessage));
    }

    public static <B> void completeAsError(
            @NonNull CompletableFuture<Either<Error, B>> future,
            @NonNull String errorMessage,
            @Nullable Throwable throwable) {

        completeAsLeft(future, Error.forThrowable(errorMessage, throwable));
    }

    /**
     * Each attempt asks supplier for a fresh future. A Left billing result becomes a Left
     * scheduler action: try again when isRecoverable is true, terminate otherwise. A Right passes
     * on as the whole Either. The last step unwraps the scheduler's Right back to that Either and
     * turns a Left from the scheduler into a BillingResult with toBillingResult, so a failing
     * attempt's own BillingResult is not carried into the result.
     */
    @NonNull
    static <T> CompletableFuture<Either<BillingResult, T>> runWithRetry(
        @NonNull Supplier<CompletableFuture<Either<BillingResult, T>>> supplier,
        @Nullable ExecutorService executor) {
        //noinspection ConstantConditions
        return map(AsyncRetryScheduler
            .run(() ->
                flatMap(supplier.get(), result -> result.fold(
                    billingResult -> completedAsLeft(billingResult.isRecoverable()
                        ? AsyncRetryScheduler.Action.forTryAgain() : AsyncRetryScheduler.Action.forTerminate()),
                    value -> completedAsRight(result)
                ), executor)
            ),
            result -> result.getRightOr(error -> Either.left(error.toBillingResult())), executor);
    }

    /**
     * future2 is read only once future1 holds a Right; a Left from future1 ends the chain without
     * waiting for future2, though future2 itself is not cancelled.
     */
    @NonNull
    public static <A, B> CompletableFuture<Either<A, List<B>>> concat(
            @NonNull CompletableFuture<Either<A, List<B>>> future1,
            @NonNull CompletableFuture<Either<A, List<B>>> future2,
            @Nullable ExecutorService executor) {

        return flatMapRight(future1, rs1 -> mapRight(future2, rs2 -> ListUtils.concat(rs1, rs2), executor), executor);
    }

    /**
     * Works like concat but adds a single value; a Left in either future gives that Left, and
     * future1's Left takes precedence.
     */
    @NonNull
    public static <A, B> CompletableFuture<Either<A, List<B>>> append(
            @NonNull CompletableFuture<Either<A, List<B>>> future1,
            @NonNull CompletableFuture<Either<A, B>> future2,
            @Nullable ExecutorService executor) {

        return flatMapRight(future1, rs1 -> mapRight(future2, r2 -> ListUtils.append(rs1, r2), executor), executor);
    }

    /**
     * Folds the list left to right through append, starting from a Right of an empty list. An
     * empty list therefore gives a Right of an empty list, and the first Left in list order wins.
     * The futures are created by the caller before this runs, so only the combining happens in
     * order.
     */
    @NonNull
    public static <A, B> CompletableFuture<Either<A, List<B>>> join(
            @NonNull List<CompletableFuture<Either<A, B>>> futures,
            @Nullable ExecutorService executor) {

        return futures.stream().reduce(
            completedAsRight(Collections.emptyList()),
            (future1, future2) -> append(future1, future2, executor),
            (future1, future2) -> concat(future1, future2, executor)
        );
    }

    /**
     * Pairs the two results into a two-element list in argument order; List.of rejects null
     * elements, so neither Right value may be null.
     */
    @NonNull
    public static <A, B> CompletableFuture<Either<A, List<B>>> join(
            @NonNull CompletableFuture<Either<A, B>> future1,
            @NonNull CompletableFuture<Either<A, B>> future2,
            @Nullable ExecutorService executor) {

        return flatMapRight(future1, r1 -> mapRight(future2, r2 -> List.of(r1, r2), executor), executor);
    }

    /**
     * function is applied to each item while the stream is reduced, before any earlier result
     * arrives, so every future is created up front; the results are then combined in collection
     * order, as in join.
     */
    @NonNull
    public static <A, B, T> CompletableFuture<Either<A, List<B>>> sequence(
            @NonNull Collection<T> collection,
            @NonNull Function<T, CompletableFuture<Either<A, B>>> function,
            @Nullable ExecutorService executor) {

        return collection.stream().reduce(
            completedAsRight(Collections.emptyList()),
            (future, item) -> append(future, function.apply(item), executor),
            (future1, future2) -> concat(future1, future2, executor)
        );
    }

    /**
     * Creates all futures first, in the collection's iteration order, and then combines them with
     * join.
     */
    @NonNull
    public static <A, B, T> CompletableFuture<Either<A, List<B>>> parallel(
            @NonNull Collection<T> collection,
            @NonNull Function<T, CompletableFuture<Either<A, B>>> function,
            @Nullable ExecutorService executor) {

        return join(collection.stream().map(function).collect(Collectors.toList()), executor);
    }

    /**
     * Replaces a Left with a Left that has no value and keeps a Right's value.
     */
    @NonNull
    public static <A, B> CompletableFuture<Either<Void, B>> dropLeft(
            @NonNull CompletableFuture<Either<A, B>> future,
            @Nullable ExecutorService executor) {

        return map(future, result -> result.flatMapLeft(value -> Either.leftUnit()), executor);
    }

    /**
     * Keeps a Left as is and replaces a Right's value with none, which leaves only the success or
     * failure signal.
     */
    @NonNull
    public static <A, B> CompletableFuture<Either<A, Void>> dropRight(
            @NonNull CompletableFuture<Either<A, B>> future,
            @Nullable ExecutorService executor) {

        return map(future, result -> result.flatMapRight(value -> Either.rightUnit()), executor);
    }

    /**
     * Shared, already completed futures returned by completedAsTrue and completedAsFalse.
     */
    private static final CompletableFuture<Boolean> COMPLETABLE_FUTURE_TRUE = CompletableFuture.completedFuture(true);
    private static final CompletableFuture<Boolean> COMPLETABLE_FUTURE_FALSE = CompletableFuture.completedFuture(false);
}
