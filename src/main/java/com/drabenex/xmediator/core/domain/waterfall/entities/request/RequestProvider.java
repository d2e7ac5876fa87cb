package com.drabenex.xmediator.core.domain.waterfall.entities.request;

/**
 * Provides an AppStatus.
 */
public interface RequestProvider {
    /**
     * @return AppStatus
     */
    AppStatus get();
}
