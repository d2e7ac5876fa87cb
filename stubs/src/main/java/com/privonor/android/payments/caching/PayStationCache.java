// Stand-in for the payments SDK's cache of a warmed-up browser session
// (com.privonor.android.payments.caching.PayStationCache). This stand-in binds to no browser, so it
// never holds a session.
package com.privonor.android.payments.caching;

import android.content.Context;

public final class PayStationCache {
    public static final Companion Companion = new Companion();

    private static final PayStationCache instance = new PayStationCache();

    private PayStationCache() {}

    /** The cached browser session, or null when none is cached. */
    public <T> T getCachedSession() {
        return null;
    }

    public static final class Companion {
        private Companion() {}

        public PayStationCache getInstance(Context context) {
            return instance;
        }
    }
}
