/*
 * Bundles the application, the manual loader factory, the lifecycle factory and the dispatchers
 * into one value so they can be handed around together.
 */
package com.drabenex.xmediator.core.domain.adprovider.manual

import android.app.Application
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

internal class ManualAdProviderDependencies(
    val application: Application,
    val adManualResolveWaterfallFactory: ManualAdLoaderFactory,
    val adLifecycleFactory: AdLifecycleFactory,
    val coroutineDispatchers: CoroutineDispatchers
)
