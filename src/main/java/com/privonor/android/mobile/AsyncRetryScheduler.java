/*
 * Runs an asynchronous operation again and again until it yields a value, asks to stop, fails, or
 * the retry policy runs out, and reports Either a Failure or the value. The operation's future
 * holds Either an Action or a value. On TryAgain, runImpl asks the current IRetryAttempt for its
 * successor and, if there is one, schedules a fresh runImpl after that successor's delay, chaining
 * its result into the first future. Policies are immutable: each retry step builds a new instance
 * with the next attempt index.
 */
package com.privonor.android.mobile;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

final class AsyncRetryScheduler {
    /**
     * Shared by every run; it only fires delayed retries, and each retry's runImpl hands the
     * operation straight back to the async pool.
     */
    private static final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    public static <T> CompletableFuture<Either<Failure, T>> run(
        Supplier<CompletableFuture<Either<Action, T>>> opSupplier) {
        // Traced through Exponential.tryAgain, the default lets the operation run at most four
        // times, with retries after 0.5s, about 1.36s and 3s; a fourth TryAgain yields Exhausted.
        return run(DefaultRetryPolicyHolder.instance, opSupplier);
    }

    public static <T> CompletableFuture<Either<Failure, T>> run(
            RetryPolicy policy,
            Supplier<CompletableFuture<Either<Action, T>>> opSupplier) {
        return runImpl(policy, opSupplier);
    }

    /**
     * One step of a retry schedule: getTimeoutInSecs is the wait before this attempt runs, and
     * tryAgain returns the next step or empty. The policy passed to runImpl is the first step, and
     * its delay is never waited on because the first run starts at once.
     */
    static abstract class IRetryAttempt {
        abstract float getTimeoutInSecs();
        abstract Optional<IRetryAttempt> tryAgain();
    }

    private static final class DefaultRetryPolicyHolder {
        public static final RetryPolicy instance;

        static {
            final float baseDelayInSecs = 0.5f;
            final float maxDelayInSecs = 3f;
            final float maxRandomExtraDelayInSecs = 0.1f;
            final Integer maxNumAttempts = 3;
            instance = RetryPolicy.forExponential(
                baseDelayInSecs, maxDelayInSecs, maxRandomExtraDelayInSecs, maxNumAttempts);
        }
    }

    public static abstract class RetryPolicy extends IRetryAttempt {
        public static RetryPolicy.Constant forConstant(
                int maxNumAttempts, float delayBetweenAttemptsInSecs) {
            // Starts at attempt index 0. With maxNumAttempts 3, tryAgain yields indexes 1 and 2
            // and then empty, so the operation runs three times, each retry after the same delay;
            // a limit of 1 or less allows no retry.
            return new Constant(
                0, maxNumAttempts, delayBetweenAttemptsInSecs);
        }

        public static RetryPolicy.Exponential forExponential(
                float baseDelayInSecs,
                float maxDelayInSecs,
                float maxRandomExtraDelayInSecs,
                Integer maxNumAttempts) {
            // Starts at index 0 with delay 0; a null maxNumAttempts leaves retries unbounded, and
            // the delays then settle at maxDelayInSecs.
            return new Exponential(
                baseDelayInSecs, maxDelayInSecs, maxRandomExtraDelayInSecs,
                maxNumAttempts, 0, 0f);
        }

        public static final class Constant extends RetryPolicy {
            private final int attemptIndex;
            private final int maxNumAttempts;
            private final float delayBetweenAttemptsInSecs;

            private Constant(
                int attemptIndex, int maxNumAttempts, float delayBetweenAttemptsInSecs) {
                this.attemptIndex = attemptIndex;
                this.maxNumAttempts = maxNumAttempts;
                this.delayBetweenAttemptsInSecs = delayBetweenAttemptsInSecs;
            }

            @Override
            Optional<IRetryAttempt> tryAgain() {
                final int nextAttemptIndex = this.attemptIndex + 1;
                return OptionalUtils.of(
                    (nextAttemptIndex < this.maxNumAttempts),
                    () -> new RetryPolicy.Constant(
                        nextAttemptIndex, this.maxNumAttempts,
                        this.delayBetweenAttemptsInSecs));
            }

            @Override
            float getTimeoutInSecs() {
                return this.delayBetweenAttemptsInSecs;
            }

            @Override
            public String toString() {
                return String.format(
                    Locale.getDefault(), "%s (attemptIndex=%d maxNumAttempts=%d delayBetweenAttemptsInSecs=%f)",
                    getClass().getSimpleName(), this.attemptIndex, this.maxNumAttempts,
                    this.delayBetweenAttemptsInSecs);
            }
        }

        public static final class Exponential extends RetryPolicy {
            private final float baseDelayInSecs;
            private final float maxDelayInSecs;
            private final float maxRandomExtraDelayInSecs;
            private final Integer maxNumAttempts;
            private final int attemptIndex;
            private final float nextDelayInSecs;

            private Exponential(
                    float baseDelayInSecs, float maxDelayInSecs, float maxRandomExtraDelayInSecs,
                    Integer maxNumAttempts, int attemptIndex, float nextDelayInSecs) {
                this.baseDelayInSecs = baseDelayInSecs;
                this.maxDelayInSecs = maxDelayInSecs;
                this.maxRandomExtraDelayInSecs = maxRandomExtraDelayInSecs;
                this.maxNumAttempts = maxNumAttempts;
                this.attemptIndex = attemptIndex;
                this.nextDelayInSecs = nextDelayInSecs;
            }

            @Override
            Optional<IRetryAttempt> tryAgain() {
                final int nextAttemptIndex = this.attemptIndex + 1;
                // The first run is not counted here: with a limit of 3, indexes 1 to 3 are still
                // allowed, so the operation can run four times.
                if (this.maxNumAttempts != null && nextAttemptIndex > this.maxNumAttempts) {
                    return Optional.empty();
                }

                // The random extra only decides whether the cap has been reached and is never
                // added to the delay. The check uses the current delay, so the formula below can
                // still exceed the cap, which the min clamps.
                boolean canDelayMore = (this.nextDelayInSecs
                    + MiscUtils.randomInclusive(this.maxRandomExtraDelayInSecs)) < this.maxDelayInSecs;

                // The delay is baseDelay times e to the current index. With base 0.5 and cap 3:
                // index 0 gives 0.5, index 1 about 1.36, and index 2 about 3.69, clamped to 3; the
                // first two hold while the random extra stays under 1.6s.
                float nextDelayInSecs = (float)Math.min(
                    canDelayMore
                        ? this.baseDelayInSecs * Math.exp(this.attemptIndex)
                        : this.maxDelayInSecs,
                    this.maxDelayInSecs);

                return Optional.of(
                    new RetryPolicy.Exponential(
                        this.baseDelayInSecs, this.maxDelayInSecs, this.maxRandomExtraDelayInSecs,
                        this.maxNumAttempts, nextAttemptIndex, nextDelayInSecs));
            }

            @Override
            float getTimeoutInSecs() {
                return this.nextDelayInSecs;
            }

            @Override
            public String toString() {
                return String.format(
                    Locale.getDefault(), "%s (attemptIndex=%d nextDelayInSecs=%f maxNumAttempts=%s maxDelayInSecs=%f maxRandomExtraDelayInSecs=%f)",
                    getClass().getSimpleName(), this.attemptIndex, this.nextDelayInSecs,
                    (this.maxNumAttempts != null
                        ? String.valueOf(this.maxNumAttempts)
                        : "<unlimited>"),
                    this.maxDelayInSecs, this.maxRandomExtraDelayInSecs);
            }
        }
    }


    /**
     * What the operation returns when it has no value yet: TryAgain continues the retry schedule,
     * and Terminate ends it with an optional message.
     */
    public static abstract class Action {

        public static TryAgain forTryAgain() {
            return TryAgain.getInstance();
        }

        public static Terminate forTerminate() {
            return Terminate.getInstance();
        }

        /**
         * A null message here ends up as the shared message-less Terminated once mapped by
         * Failure.Terminated.of.
         */
        public static Terminate forTerminate(String message) {
            return new Terminate(message);
        }

        public static Terminate forTerminate(Error error) {
            return forTerminate(error.message);
        }


        public static final class TryAgain extends Action {
            private static final TryAgain INSTANCE = new TryAgain();

            public static TryAgain getInstance() {
                return INSTANCE;
            }
        }

        public static final class Terminate extends Action {
            private static final Terminate INSTANCE = new Terminate();
            private final String message;

            public Optional<String> getMessage() {
                return Optional.ofNullable(this.message);
            }

            public static Terminate getInstance() {
                return INSTANCE;
            }

            private Terminate(String message) {
                this.message = message;
            }

            private Terminate() {
                this(null);
            }
        }
    }

    /**
     * Why a run ended without a value: Aborted carries an Error from an exception or an
     * unsupported action, Exhausted means the policy had no attempt left, and Terminated relays a
     * Terminate action.
     */
    public static abstract class Failure {

        public static final class Aborted extends Failure {
            public final Error error;

            @Override
            public String toString() {
                return "Aborted: " + this.error;
            }

            Aborted(Error error) {
                this.error = error;
            }
        }

        public static final class Exhausted extends Failure {

            @Override
            public String toString() {
                return "Exhausted";
            }

            public static Exhausted getInstance() {
                return InstanceHolder.instance;
            }

            private Exhausted() {}

            private static final class InstanceHolder {
                public static final Exhausted instance;

                static {
                    instance = new Exhausted();
                }
            }
        }

        public static final class Terminated extends Failure {
            private final String message;

            public Optional<String> getMessage() {
                return NonEmptyString.of(this.message).map(NonEmptyString::getString);
            }

            @Override
            public String toString() {
                return getMessage().orElse("Terminated");
            }

            /**
             * A Terminate without a message maps to the shared instance; otherwise a new
             * Terminated keeps the message.
             */
            public static Terminated of(Action.Terminate action) {
                return OptionalUtils.fold(
                    action.getMessage(),
                    (message) -> new Terminated(message),
                    () -> InstanceHolder.instance);
            }

            private Terminated(String message) {
                this.message = message;
            }

            private Terminated() {
                this(null);
            }

            private static final class InstanceHolder {
                public static final Terminated instance;

                static {
                    instance = new Terminated();
                }
            }
        }

        /**
         * Exhausted becomes SERVICE_UNAVAILABLE with a fixed text, Terminated becomes ERROR with
         * its message or the word Terminated, and Aborted defers to its Error.
         */
        public BillingResult toBillingResult() {
            return this.<BillingResult>fold(
                (aborted) -> aborted.error.toBillingResult(),
                () -> BillingResult.create(
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                    "Exhausted all retries"),
                (terminated) -> BillingResult.create(
                    BillingClient.BillingResponseCode.ERROR,
                    terminated.toString()));
        }

        public void voidFold(
            Consumer<Aborted> abortedConsumer,
            Runnable exhaustedRunnable,
            Consumer<Terminated> terminatedConsumer) {
            // Any Failure that is neither Aborted nor Exhausted is cast to Terminated, so a new
            // subclass needs its own branch here and in fold, or the cast throws
            // ClassCastException.
            if (this instanceof Aborted) {
                abortedConsumer.accept((Aborted)this);
            }
            else {
                if (this instanceof Exhausted) {
                    exhaustedRunnable.run();
                }
                else {
                    terminatedConsumer.accept((Terminated)this);
                }
            }
        }

        public <T> T fold(
            Function<Aborted, T> abortedFunction,
            Supplier<T> exhaustedSupplier,
            Function<Terminated, T> terminatedFunction) {
            if (this instanceof Aborted) {
                return abortedFunction.apply((Aborted)this);
            }
            else {
                if (this instanceof Exhausted) {
                    return exhaustedSupplier.get();
                }
                else {
                    return terminatedFunction.apply((Terminated)this);
                }
            }
        }
    }

    /**
     * The returned future completes exactly once: with the value, with a failure, or, after a
     * retry, with the result of the nested runImpl chain. If opSupplier throws or its future
     * fails, the returned future completes with an Aborted failure.
     */
    static <T> CompletableFuture<Either<Failure, T>> runImpl(
            final IRetryAttempt attempt, Supplier<CompletableFuture<Either<Action, T>>> opSupplier) {
        // CompletableFuture.complete ignores calls once the future is done, so a later abort
        // cannot overwrite a result already set.
        final CompletableFuture<Either<Failure, T>> future = new CompletableFuture<>();
        // opSupplier runs on the default async pool, so a throw or a null future from it lands in
        // the outer exceptionally rather than reaching the caller.
        CompletableFuture.runAsync(() -> {
            opSupplier.get().thenAcceptAsync(
                (result) -> {
                    result.voidFold(
                        (action) -> {
                            if (action instanceof Action.TryAgain) {
                                OptionalUtils.voidFold(
                                    attempt.tryAgain(),
                                    (nextAttempt) -> {
                                        Logger.debug(
                                            String.format(
                                                Locale.getDefault(), "[AsyncRetryScheduler] Re-scheduling [%s]",
                                                nextAttempt.toString()));
                                        // The delay is cut to whole milliseconds, so 0.5s becomes
                                        // 500 and about 1.36s becomes 1359. When the nested
                                        // runImpl's future is done, it completes this one, so
                                        // whoever holds the first future sees the final outcome of
                                        // the whole chain.
                                        scheduledExecutorService.schedule(() -> {
                                            return runImpl(nextAttempt, opSupplier)
                                                .thenAcceptAsync((res) -> future.complete(res));
                                            },
                                            (long)(nextAttempt.getTimeoutInSecs() * 1_000f),
                                            TimeUnit.MILLISECONDS);
                                    },
                                    () -> {
                                        future.complete(Either.left(Failure.Exhausted.getInstance()));
                                    });
                            }
                            else if (action instanceof Action.Terminate) {
                                future.complete(
                                    Either.left(Failure.Terminated.of((Action.Terminate)action)));
                            }
                            else {
                                // Any Action subclass other than TryAgain and Terminate aborts,
                                // with its class name in the message.
                                future.complete(
                                    Either.left(
                                        new Failure.Aborted(
                                            Error.forMessage(
                                                String.format(
                                                    Locale.getDefault(),
                                                    "Unsupported async retry scheduler action: '%s'",
                                                    action.getClass().getSimpleName())))));
                            }
                        },
                        (value) -> {
                            future.complete(Either.right(value));
                        });
                }).exceptionally((t) -> abort(future, t));
            }).exceptionally((t) -> abort(future, t));

        return future;
    }

    private static <T> Void abort(CompletableFuture<Either<Failure, T>> future, Throwable t) {
        // The null return only satisfies the Void result type of exceptionally.
        future.complete(Either.left(new Failure.Aborted(Error.forMessage(String.valueOf(t)))));
        return null;
    }
}
