package com.privonor.android.mobile;

import java.util.function.Consumer;

/**
 * Where payloads of one kind are delivered, once a callback is set.
 */
final class CachedSinkWithPayload<T> {
    private Consumer<T> callback;

    /**
     * Replaces any earlier callback; passing null clears it.
     */
    void setCallback(Consumer<T> callback) {
        this.callback = callback;
    }
}
