package com.privonor.android.mobile;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, after what is already queued there.
 */
final class MainThreadScheduler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    static void schedule(final Runnable action) {
        // Always posts, even when already on the main thread, so the action never runs inline.
        handler.post(action);
    }
}
