/*
 * Drives a banner's pause and resume from two visibility signals: whether the app is in the
 * foreground and whether the banner's view is being shown. The combined value counts as visible
 * only when both are true. Every combined emission is logged, and distinctUntilChanged lets only
 * real changes reach resume or pause. Errors are logged by catch, after which the collection ends.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * start needs banner.viewable to be non-null when it is called; otherwise the !! throws before any
 * flow is launched.
 */
internal class BannerVisibilityHandler(
    private val visibilityState: AppVisibilityHolder,
    private val banner: Banner,
) {
    // Resumes the banner while the app is in foreground and its view is shown, pauses it otherwise.
    fun start(scope: CoroutineScope): Job =
        combine(
            visibilityState.appVisibilityState.visibilityFlow,
            banner.viewable!!.beingShownFlow,
        ) { appStatus, viewVisibility ->
            appStatus == AppVisibilityStatus.Foreground && viewVisibility == ViewVisibility.Shown
        }.onEach { visible ->
            XMediatorLogger.debug(Category.bannerLifecycle) {
                "Banner lifecycle handler - Received visibility change: $visible"
            }
        }.distinctUntilChanged()
            .onEach { visible ->
                if (visible) {
                    banner.resume()
                } else {
                    banner.pause()
                }
            }
            .catch { error ->
                XMediatorLogger.error(Category.bannerLifecycle) {
                    "Banner lifecycle handler error: $error"
                }
            }
            .launchIn(scope)
}
