package com.privonor.android.mobile;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Measures how long steps take, for debug logs.
 */
final class StartStopWatch {
    /**
     * nanoTime does not follow wall-clock changes, so adjusting the clock does not skew durations.
     */
    private final long startNanos = System.nanoTime();
    private long lapNanos = startNanos;

    /** Logs the time since the watch was created. */
    void stop(final String label, final Consumer<String> log) {
        stop(true, label, log);
    }

    /** Logs the time since the watch was created, or else since the previous stop. */
    void stop(final boolean sinceStart, final String label, final Consumer<String> log) {
        final long now = System.nanoTime();
        // Whole milliseconds, rounded down: 1,999,999 ns logs 1 ms. Every stop starts a new lap,
        // including a stop measured since the start.
        log.accept(String.format(Locale.getDefault(), "%s (%d ms)", label, (now - (sinceStart ? startNanos : lapNanos)) / 1_000_000));
        lapNanos = now;
    }
}
