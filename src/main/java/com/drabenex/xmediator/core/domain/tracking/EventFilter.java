/*
 * Predicate that returns true or false for a RequestMatchStatus; each implementation decides which
 * statuses pass.
 */
package com.drabenex.xmediator.core.domain.tracking;

public interface EventFilter {
  boolean accept(RequestMatchStatus paramRequestMatchStatus);
}
