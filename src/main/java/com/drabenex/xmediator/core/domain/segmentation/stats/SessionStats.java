/*
 * Declares the session stats tracker: it is set up from a segmentation configuration, started,
 * reset, fed ad durations and ad values keyed by AdType, and queried for the current
 * SegmentationStats. The Object-returning methods take a continuation-style last argument and may
 * complete asynchronously.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats;

import com.drabenex.xmediator.core.domain.initialization.InitializationCallback;
import com.drabenex.xmediator.core.domain.tracking.SegmentationEcpmCoroutine;
import com.drabenex.xmediator.core.domain.tracking.SessionStatsRecordingCoroutine;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SessionStats {
    SegmentationStats getSessionStats();

    Object onInitialized(SegmentationSessionConfiguration segmentationSessionConfiguration, InitializationCallback initializationCallback);

    Object reset(Continuation<? super Unit> continuation);

    void start();

    Object trackAdDuration(AdType adType, long duration, SessionStatsRecordingCoroutine sessionStatsRecordingCoroutine);

    Object trackAdValue(AdType adType, float value, SegmentationEcpmCoroutine segmentationEcpmCoroutine);
}
