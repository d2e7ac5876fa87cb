/*
 * Tracks whether the app's main activity is paused by listening to activity lifecycle events. The
 * first activity seen becomes the main activity, and so does the next one seen after that activity
 * has been collected. Resume, pause and destroy events of the main activity clear or set a paused
 * marker, while events of other activities leave the marker alone. Activities are held only
 * through weak references, and each event replaces the whole state snapshot in an atomic reference
 * that isPaused reads.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

final class FocusMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Registers itself in the constructor, so callbacks can arrive as soon as the object exists.
     */
    FocusMonitor(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Before any event the state is null, which counts as not paused.
     */
    public boolean isPaused() {
        final State current = state.get();
        return current != null && isPaused(current);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) { }

    @Override
    public void onActivityStarted(@NonNull Activity activity) { }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Logger.debug(String.format(Locale.getDefault(), "[FocusMonitor] Activity resumed (activity=%s)", activity.getLocalClassName()));
        updatePausedState(activity, false);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Logger.debug(String.format(Locale.getDefault(), "[FocusMonitor] Activity paused (activity=%s)", activity.getLocalClassName()));
        updatePausedState(activity, true);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) { }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        Logger.debug(String.format(Locale.getDefault(), "[FocusMonitor] Activity destroyed (activity=%s)", activity.getLocalClassName()));
        // A destroyed main activity counts as paused, the same as onActivityPaused.
        updatePausedState(activity, true);
    }

    private static final class State {
        @Nullable
        public WeakReference<Activity> getMainActivity() {
            return mainActivity;
        }

        @Nullable
        public WeakReference<Activity> getPausedActivity() {
            return pausedActivity;
        }

        private State(
                @Nullable WeakReference<Activity> mainActivity,
                @Nullable WeakReference<Activity> pausedActivity) {
            this.mainActivity = mainActivity;
            this.pausedActivity = pausedActivity;
        }

        @Nullable
        private final WeakReference<Activity> mainActivity;

        @Nullable
        private final WeakReference<Activity> pausedActivity;
    }

    /**
     * Paused means the paused marker points to the main activity. When both references are null or
     * cleared, the two nulls compare equal and this also returns true.
     */
    private static boolean isPaused(@NonNull State state) {
        @Nullable WeakReference<Activity> fr = state.getMainActivity();
        @Nullable WeakReference<Activity> sr = state.getPausedActivity();
        Activity ra = fr != null ? fr.get() : null;
        Activity rb = sr != null ? sr.get() : null;

        return ra == rb;
    }

    private void updatePausedState(@NonNull Activity activity, boolean paused) {
        @Nullable State state = this.state.get();
        @Nullable WeakReference<Activity> mainActivity = state != null ? state.getMainActivity() : null;
        @Nullable WeakReference<Activity> pausedActivity = state != null ? state.getPausedActivity() : null;

        // Adopts the event's activity as main when there is none yet or the old one has been
        // collected, so the event that causes the switch already counts for the new main activity.
        if (mainActivity == null || mainActivity.get() == null) {
            Logger.debug("[FocusMonitor] Updated the main activity to '" + activity.getLocalClassName() + "'");
            mainActivity = new WeakReference<>(activity);
        }

        final State newState;
        // Only the main activity's events change the marker: pausing stores it and resuming clears
        // it to null. Events of another activity copy the old marker unchanged.
        if (mainActivity.get() == activity) {
            newState = new State(mainActivity, paused ? new WeakReference<>(activity) : null);
        } else {
            newState = new State(mainActivity, pausedActivity);
        }

        // The snapshot is swapped as a whole, so readers of state never see a half-built State.
        this.state.set(newState);

        // The before-and-after comparison runs only when debug logging is enabled.
        if (Logger.isAllowed(LogLevel.DEBUG)) {
            final boolean wasPaused = state != null && isPaused(state);
            final boolean isPaused = isPaused(newState);
            if (wasPaused != isPaused) {
                Logger.debug(String.format(Locale.getDefault(), "[FocusMonitor] Paused state changed '%s' -> '%s'", wasPaused, isPaused));
            }
        }
    }

    @NonNull
    private final AtomicReference<State> state = new AtomicReference<>();
}
