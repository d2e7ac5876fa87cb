package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.banner.AppVisibilityStatus

internal class SessionLifecycleCollector(
    private val tracker: SegmentationService,
) : suspend (AppVisibilityStatus) -> Unit {

    override suspend operator fun invoke(state: AppVisibilityStatus) {
        when (state) {
            // Foreground stops the updater and every other visibility state starts it, so the
            // updater runs only while the app is not in the foreground.
            AppVisibilityStatus.Foreground -> tracker.stopSessionUpdater()
            else -> tracker.startSessionUpdater()
        }
    }
}
