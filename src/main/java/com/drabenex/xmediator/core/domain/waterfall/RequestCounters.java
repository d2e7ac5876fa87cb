/*
 * Map from string keys to AtomicInteger counters; both types allow concurrent threads to add and
 * increment entries without a lock.
 */
package com.drabenex.xmediator.core.domain.waterfall;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class RequestCounters {
  public final ConcurrentHashMap<String, AtomicInteger> counters = new ConcurrentHashMap<String, AtomicInteger>();
}
