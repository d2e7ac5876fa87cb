/*
 * Implements SessionStats with no effect: every call returns at once without recording anything,
 * and the coroutine-style methods return Unit directly rather than suspending.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class NoOpSessionStats implements SessionStats {
    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
    public Object onInitialized(SegmentationSessionConfiguration segmentationSessionConfiguration, Continuation<? super Unit> continuation) {
        // Returning Unit.INSTANCE directly lets the caller resume immediately, and the
        // configuration is not kept.
        return Unit.INSTANCE;
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
    public void start() {
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
    public Object reset(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
    public Object trackAdDuration(AdType adType, long duration, Continuation<? super Unit> continuation) {
        // Duration and value are dropped and nothing accumulates, so later stats reads still see
        // null.
        return Unit.INSTANCE;
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
    public Object trackAdValue(AdType adType, float value, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
    public SegmentationStats getSessionStats() {
        // Returns null, so callers of getSessionStats must handle a missing stats snapshot.
        return null;
    }
}
