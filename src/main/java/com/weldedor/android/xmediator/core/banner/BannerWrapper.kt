/*
 * Binds one Banner to a placement id and the shared BannerEventNotifier. Its init replaces the
 * banner's listener with one that tags load, impression and click events with placementId and
 * forwards them; load failures are dropped. The remaining members pass straight through to the
 * banner.
 */
package com.weldedor.android.xmediator.core.banner

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult

internal class BannerWrapper(
    private val eventNotifier: BannerEventNotifier,
    private val placementId: String,
    private val banner: Banner
) {
    init {
        // This overwrites any listener set earlier on this Banner.
        banner.listener = object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) {
                eventNotifier.onLoaded(placementId, loadResult)
            }

            // Load failures are not forwarded, so no BannerAds listener hears about them.
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {}

            override fun onImpression(impressionData: ImpressionData) {
                eventNotifier.onImpression(placementId, impressionData)
            }

            override fun onClicked() {
                eventNotifier.onClicked(placementId)
            }
        }
    }

    fun getAdSpace(): String? = banner.adSpace

    fun getView(): View? = banner.view

    fun setAdSpace(adSpace: String?) {
        banner.adSpace = adSpace
    }

    val isReady: Boolean
        get() = banner.isReady

    fun load() {
        banner.load()
    }
}
