/*
 * Shared concurrent map, keyed by string, that holds per-key maps of string keys to arbitrary
 * values.
 */
package com.drabenex.xmediator.core.infrastructure.repositories;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResponseCache {
    public static final ConcurrentHashMap<String, Map<String, Object>> entries;

    static {
        entries = new ConcurrentHashMap<>();
    }

}
