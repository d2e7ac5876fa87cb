/*
 * Builds app-open wrappers, each owning a newly created AppOpen ad for the placement and reporting
 * to the shared app-open notifier and the autoloading listener.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.AppOpen
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.fullscreen.appopen.AppOpenWrapper

class AppOpenFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<AppOpenAds.Listener>
) : FullscreenWrapperFactory<AppOpen> {
    /**
     * Runs on every autoload cycle, so no ad instance is reused across loads.
     */
    override fun create(
        placementId: String,
        autoLoadingFullscreenListener: AutoLoadingFullscreenListener
    ): FullscreenWrapper<AppOpen> = AppOpenWrapper(
        placementId,
        autoLoadingFullscreenListener,
        eventNotifier,
        AppOpen.create(placementId)
    )
}
