package com.drabenex.xmediator.core.infrastructure.api.networking;

/**
 * Interface used to sleep the current thread.
 */
public interface Sleeper {
    /**
     * Kept behind an interface so that waits can be replaced, for example in tests.
     */
    void sleep(long milliseconds)
            throws InterruptedException;
}
