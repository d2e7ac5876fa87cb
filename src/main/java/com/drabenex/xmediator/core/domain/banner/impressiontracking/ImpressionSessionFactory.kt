/*
 * Builds a viewability-based impression session for one banner. Each call creates its own
 * dispatcher set, a coroutine scope on the main dispatcher and an app visibility source, so no two
 * sessions share coroutine state.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.BannerViewport
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope

internal class ImpressionSessionFactory : ImpressionSessionFactory2 {

    override fun createSession(uuid: String, viewable: BannerViewport, config: ViewabilityConfiguration): ImpressionCallbacks {
        val dispatchers = CoroutineDispatchers()
        return ViewabilityImpressionTracker(
            coroutineDispatchers = dispatchers,
            coroutineScope = CoroutineScope(dispatchers.main),
            viewable = viewable,
            config = config,
            uuid = uuid,
            appVisibilityState = AppVisibilityState(),
        )
    }
}
