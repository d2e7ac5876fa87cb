package com.privonor.android.mobile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads of one billing client. endConnection shuts them down.
 */
final class ThreadPool {
    /**
     * Cached pool: threads are created as needed and idle ones are reused.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    ExecutorService getExecutorService() {
        return executorService;
    }
}
