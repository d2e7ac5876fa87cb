/*
 * One method that turns a placement id, a load uuid, the EventTracker2 given for reporting the
 * result, an optional banner size and the ad type into a WaterfallLoader.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.tracking.EventTracker2
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Builds the loader for one load of a placement.
 */
internal interface AdLoaderFactory {

    fun createAdLoader(
        placementId: String,
        uuid: String,
        loadResultNotifier: EventTracker2,
        bannerSize: Banner.Size?,
        adType: AdType,
    ): WaterfallLoader
}
