/*
 * Tracks a pacing end time per path and whether a path is pacing.
 */
package com.drabenex.xmediator.core.infrastructure.api.networking;

public interface PacingStore {
    void setEndTimestamp(String path, long endTime);

    boolean isPacing(String path);
}
