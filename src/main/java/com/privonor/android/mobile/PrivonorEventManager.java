/*
 * Polls the server for events on a single scheduled thread, parses the response, keeps the latest
 * list as a cache, and passes events absent from the previous poll to registered listeners on the
 * main thread. start must be called before polling runs or consumeEvent can succeed, and shutdown
 * clears the token, the cache and the consumption markers and then stops the executor. The
 * listener list, cache, in-flight poll future, pending consumption ids, executor and token are
 * written under stateLock, while listener callbacks and server calls run outside it. getEvents
 * hands out the in-flight poll future when there is one, so consumeEvent checks an id against the
 * freshest list before asking the server to mark it. Events that a listener answers with CONSUME
 * are passed to consumeEvent after every new event of that poll has been dispatched.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/*
  Periodically queries Privonor events and dispatches new ones to the registered listeners.
 */
public final class PrivonorEventManager {
    /**
     * Delay before the first poll after start; later runs begin queryPeriodMillis after the
     * previous run returns, because the task is scheduled with a fixed delay and only launches an
     * asynchronous request.
     */
    private static final int THREAD_INITIAL_DELAY_MILLIS = 500;

    /**
     * Dispatch follows registration order, and addListener keeps the list free of duplicates.
     */
    private final List<IListener> listeners = new ArrayList<>();

    private final FocusMonitor focusMonitor;
    private final ThreadPool threadPool;
    private final long queryPeriodMillis;

    private AuthToken authToken;
    private ScheduledExecutorService executorService = null;

    /**
     * Future of the poll currently in flight, or null; the polling task creates one only when this
     * is null, so at most one server request is outstanding, and getEvents returns it so callers
     * wait for fresh data.
     */
    private CompletableFuture<Either<Error, List<PrivonorEvent>>> pendingEventsFuture = null;
    /**
     * Events from the last successful poll while the manager is running; they are replaced
     * wholesale each time and serve both to detect new events and to answer getEvents.
     */
    private final List<PrivonorEvent> cachedEvents = new ArrayList<>(32);
    /**
     * Ids passed to consumeEvent since the cache was last replaced; a second consumeEvent for the
     * same id is rejected until the next successful poll or shutdown clears this set.
     */
    private final HashSet<Integer> pendingConsumedEventIds = new HashSet<>(16);

    /**
     * Lock for the mutable state above; the polling task, its completion callback and the public
     * methods all synchronize on it.
     */
    private final Object stateLock = new Object();

    public enum ListenerResult {
        CONSUME, // consume this event automatically
        HANDLED, // no other listeners will be checked
    }

    public interface IListener {
        /*
          Returns:
          - an empty Optional if the listener lets the next listeners handle the event,
          - a CONSUME value if EventManager should consume this event; the next listeners
            are still checked,
          - a HANDLED value if the listener has handled the event so that the next listeners won't
            receive it.
         */
        Optional<ListenerResult> onEvent(PrivonorEvent event);
    }

    /**
     * Only stores the settings; no polling happens until start is called with a token.
     */
    public PrivonorEventManager(
        long queryPeriodMillis,
        FocusMonitor focusMonitor,
        ThreadPool threadPool) {
        this.queryPeriodMillis = queryPeriodMillis;
        this.focusMonitor = focusMonitor;
        this.threadPool = threadPool;
    }

    /**
     * Read without taking stateLock; the polling task calls this for every request, so a token
     * passed to a later start call is used from the next poll on.
     */
    public AuthToken getAuthToken() {
        return authToken;
    }

    /**
     * Each call stores the token, but only the first call since construction or shutdown creates
     * the scheduler, so calling start again while running just swaps the token and returns
     * success.
     */
    public Either<Error, Void> start(AuthToken authToken) {
        synchronized (stateLock) {
            this.authToken = authToken;

            if (executorService != null) {
                return Either.rightUnit();
            }

            // The field is set before scheduling because the poll callback and consumeEvent treat
            // a non-null executor as running.
            final ScheduledExecutorService executorService = this.executorService = Executors.newSingleThreadScheduledExecutor();

            try {
                executorService.scheduleWithFixedDelay(
                    () -> {
                        // skip queries while the app is paused
                        if (focusMonitor.isPaused()) {
                            return;
                        }

                        // Stays null when a previous poll has not finished, in which case this run
                        // issues no request.
                        CompletableFuture<Either<Error, List<PrivonorEvent>>> newFuture = null;

                        synchronized (stateLock) {
                            if (pendingEventsFuture == null) {
                                newFuture = new CompletableFuture<>();
                                pendingEventsFuture = newFuture;
                            }
                        }

                        if(newFuture != null) {

                            // now issue a new server request
                            final CompletableFuture<Either<Error, List<PrivonorEvent>>> future = newFuture;

                            // Chains the server query, then parsing on the pool's executor, then
                            // the completion handler below, which runs for both success and
                            // failure.
                            FutureUtils.ifCompleted(
                                FutureUtils.flatMapRight(
                                    Server.queryEventsAsync(this.getAuthToken(), threadPool),
                                    (final JSONArray response) -> {
                                        // An event that PrivonorEvent.parse rejects is logged and
                                        // skipped, but a JSON failure such as a missing "id" or
                                        // "data" key fails the whole poll.
                                        try {
                                            final int eventCount = response.length();
                                            final List<PrivonorEvent> events = new ArrayList<>(64);

                                            for (int i = 0; i < eventCount; ++i) {
                                                final JSONObject eventObject = response.getJSONObject(i);
                                                final int eventId = eventObject.getInt("id");
                                                final Either<Error, PrivonorEvent> maybeEvent = PrivonorEvent.parse(
                                                    eventId,
                                                    eventObject.getJSONObject("data")
                                                );
                                                final Consumer<Error> errorLogger = error -> Logger.errorD(
                                                    Error.of("Failed to parse event (id=%d): %s\n%s", eventId, error, eventObject)
                                                );

                                                // The left side logs the parse error; the right side
                                                // appends the event to the result list.
                                                maybeEvent.voidFold(errorLogger, events::add);
                                            }

                                            return FutureUtils.completedAsRight(events);
                                        } catch (final Exception e) {
                                            // Any exception while walking the array turns the
                                            // whole poll into a Left error.
                                            return FutureUtils.completedAsLeft(
                                                Error.of(e, "Failed to parse events")
                                            );
                                        }
                                    },
                                    threadPool.getExecutorService()
                                ),
                                (final Either<Error, List<PrivonorEvent>> maybeEvents) -> {
                                    maybeEvents.voidFold(
                                        error -> {
                                            // The shared future is completed with the error so
                                            // getEvents waiters see it; the cache and consumption
                                            // markers are left unchanged.
                                            Logger.error(error);
                                            FutureUtils.completeAsLeft(future, error);
                                        },
                                        events -> {
                                            final List<PrivonorEvent> newEvents;
                                            final List<IListener> listenersCopy;

                                            // New events are those whose id was not in the
                                            // previous cache; for example a cache of ids {1, 2}
                                            // and a response of {2, 3} dispatches only 3 and
                                            // leaves the cache as {2, 3}. An event that drops out
                                            // of one poll and returns in a later one is dispatched
                                            // again.
                                            synchronized (stateLock) {
                                                // Filter out already known events.

                                                newEvents = events
                                                    .stream()
                                                    .filter(
                                                        event -> cachedEvents
                                                            .stream()
                                                            .noneMatch(
                                                                cachedEvent -> cachedEvent.getId() == event.getId()
                                                            )
                                                    )
                                                    .collect(Collectors.toList());

                                                // After shutdown the executor field is null, so a
                                                // response still arriving then does not refill the
                                                // cleared cache. Clearing the pending ids here lets
                                                // an id be consumed again after each successful
                                                // poll.
                                                if (this.executorService != null) {
                                                    // replace the cache
                                                    cachedEvents.clear();
                                                    cachedEvents.addAll(List.copyOf(events));
                                                    pendingConsumedEventIds.clear();
                                                }

                                                // A null copy means there is nothing to dispatch;
                                                // copying the listeners lets them be added or
                                                // removed during dispatch without changing this
                                                // round.
                                                if (newEvents.isEmpty() || listeners.isEmpty()) {
                                                    listenersCopy = null;
                                                } else {
                                                    listenersCopy = List.copyOf(listeners);
                                                }
                                            }

                                            if (listenersCopy != null) {
                                                // Dispatch runs on the main thread, outside
                                                // stateLock.
                                                MainThreadScheduler.schedule(
                                                    () -> {
                                                        List<PrivonorEvent> deferredEventsMaybe = null;

                                                        // For each new event the listeners are asked in
                                                        // order: an empty result moves on to the next
                                                        // listener, CONSUME records the event and still
                                                        // moves on, and HANDLED stops the loop for that
                                                        // event. Each CONSUME answer adds one entry.
                                                        for (final PrivonorEvent event : newEvents) {
                                                            for (final IListener listener : listenersCopy) {
                                                                final Optional<ListenerResult> result = listener.onEvent(event);

                                                                if (result.isPresent()) {
                                                                    if (result.get() == ListenerResult.CONSUME) {
                                                                        if (deferredEventsMaybe == null) {
                                                                            deferredEventsMaybe = new ArrayList<>(newEvents.size());
                                                                        }

                                                                        deferredEventsMaybe.add(event);
                                                                        continue;
                                                                    } else if (result.get() != ListenerResult.HANDLED) {
                                                                        continue;
                                                                    }

                                                                    break;
                                                                }
                                                            }
                                                        }

                                                        // Consumption begins only after all new events have
                                                        // been dispatched; each outcome is only logged.
                                                        if (deferredEventsMaybe != null) {
                                                            deferredEventsMaybe.forEach(
                                                                (final PrivonorEvent event) -> FutureUtils.voidFold(
                                                                    this.consumeEvent(event),
                                                                    consumeError -> {
                                                                        Logger.error(
                                                                            Error.of(
                                                                                "Deferred event consumption on query failed (id=%d): %s",
                                                                                event.getId(),
                                                                                consumeError.toString()
                                                                            )
                                                                        );
                                                                    },
                                                                    ignored -> {
                                                                        Logger.debug(
                                                                            String.format(
                                                                                Locale.getDefault(),
                                                                                "Successfully consumed an event on query (id=%d)",
                                                                                event.getId()
                                                                            )
                                                                        );
                                                                    },
                                                                    threadPool.getExecutorService()
                                                                )
                                                            );
                                                        }
                                                    }
                                                );
                                            }

                                            // The future receives the full response list, not just
                                            // the new events, so getEvents waiters get the same
                                            // list the cache now holds.
                                            FutureUtils.completeAsRight(future, events);
                                        }
                                    );

                                    // The in-flight marker is cleared after both the success and
                                    // the error path, which lets the next scheduled run issue a
                                    // request.
                                    synchronized (stateLock) {
                                        if (pendingEventsFuture != future) {
                                            Logger.errorD("Expected an event query future, but it's either missing or invalid");
                                        }

                                        pendingEventsFuture = null;
                                    }
                                },
                                threadPool.getExecutorService()
                            );
                        }

                    },
                    THREAD_INITIAL_DELAY_MILLIS,
                    queryPeriodMillis,
                    TimeUnit.MILLISECONDS
                );
            } catch (final Exception e) {
                // Scheduling failures are returned as a Left error instead of being thrown.
                return Either.left(Error.of(e, "Failed to start the event manager"));
            }
        }
        return Either.rightUnit();
    }

    /**
     * State is cleared under the lock and the executor is stopped outside it. A poll already in
     * flight still completes its future, but its cache update is skipped because the executor
     * field is now null.
     */
    public void shutdown() {
        ExecutorService executorService;

        synchronized (stateLock) {
            authToken = null;
            cachedEvents.clear();
            pendingConsumedEventIds.clear();
            executorService = this.executorService;
            this.executorService = null;
        }

        if (executorService != null) {
            executorService.shutdownNow();
        }
    }

    /**
     * A listener equal to one already registered is ignored.
     */
    public void addListener(final IListener listener) {
        synchronized (stateLock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(final IListener listener) {
        synchronized (stateLock) {
            listeners.remove(listener);
        }
    }

    /**
     * Without a poll in flight this returns an already completed future holding a copy of the
     * cache, so later cache replacement does not change the caller's list; before the first
     * successful poll that list is empty.
     */
    public CompletableFuture<Either<Error, List<PrivonorEvent>>> getEvents() {
        // if a request is already in progress, wait for it rather than issuing another

        synchronized (stateLock) {
            return pendingEventsFuture != null
                ? pendingEventsFuture
                : FutureUtils.completedAsRight(List.copyOf(cachedEvents));
        }
    }

    public CompletableFuture<Either<Error, Void>> consumeEvent(final PrivonorEvent event) {
        return this.consumeEvent(event.getId());
    }

    /**
     * Fails immediately when the manager is stopped, has no token, or already has this id pending;
     * otherwise the id is marked pending and checked against getEvents, waiting for an in-flight
     * poll if there is one, before the server is asked to mark it.
     */
    public CompletableFuture<Either<Error, Void>> consumeEvent(final int eventId) {
        Logger.debug(String.format(Locale.getDefault(), "Consuming an event (id=%d)", eventId));

        synchronized (this.stateLock) {
            if (this.executorService == null || this.authToken == null) {
                return FutureUtils.completedAsLeft(
                    Error.of(
                        "The manager needs to be running to be able to consume events (id=%d)",
                        eventId
                    )
                );
            } else if (this.pendingConsumedEventIds.contains(eventId)) {
                return FutureUtils.completedAsLeft(
                    Error.of(
                        "Event is already being consumed (id=%d)",
                        eventId
                    )
                );
            } else {
                // The mark is removed only when a successful poll replaces the cache or on
                // shutdown, not when this consumption finishes or fails.
                this.pendingConsumedEventIds.add(eventId);
            }
        }

        return FutureUtils.flatMapRight(
            getEvents(),
            (final List<PrivonorEvent> events) -> {
                // Only an id in the current list reaches the server; dropRight discards the
                // server's response value and keeps only success or error.
                if (events.stream().anyMatch(event -> event.getId() == eventId)) {
                    return FutureUtils.dropRight(
                        Server.markEventAsync(authToken, eventId, threadPool),
                        threadPool.getExecutorService()
                    );
                } else {
                    return FutureUtils.completedAsLeft(
                        Error.of("Failed to consume a non-existent event (id=%d)", eventId)
                    );
                }
            },
            threadPool.getExecutorService()
        );
    }
}
