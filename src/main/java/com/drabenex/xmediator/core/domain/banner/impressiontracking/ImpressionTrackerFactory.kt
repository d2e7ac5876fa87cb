/*
 * Creates an ImpressionNotifier for one loaded banner and wraps the waterfall load result in a
 * LoadResultViewable, so the notifier reads it through ResultInfo. Each call gets new dispatchers
 * and its own main-dispatcher scope, while the AdTypeLogger given to the factory is shared by
 * every notifier it creates.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.tracking.AdTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoadResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import kotlinx.coroutines.CoroutineScope

internal class ImpressionTrackerFactory(
    private val adTypeLogger: AdTypeLogger,
) : ImpressionTrackerFactory2 {

    override fun create(
        uuid: String,
        loadResult: WaterfallLoadResult,
        adNotifier: AdTracker,
    ): ImpressionNotifier {
        val dispatchers = CoroutineDispatchers()
        return ImpressionNotifier(
            coroutineDispatchers = dispatchers,
            coroutineScope = CoroutineScope(dispatchers.main),
            waterfallResultProvider = LoadResultViewable(loadResult),
            adNotifier = adNotifier,
            uuid = uuid,
            adTypeLogger = adTypeLogger,
        )
    }
}
