package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.banner.AppVisibilityStatus

internal class SessionLifecycleCollector(
    private val tracker: SegmentationService,
) : suspend (AppVisibilityStatus) -> Unit {

    override suspend operator fun invoke(state: AppVisibilityStatus) {
        when (state) {
            // Foreground starts the updater and every other visibility state stops it, so the
            // updater runs only while the app is in the foreground.
            AppVisibilityStatus.Foreground -> tracker.startSessionUpdater()
            else -> tracker.stopSessionUpdater()
        }
    }
}
