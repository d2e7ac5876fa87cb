/*
 * Groups the objects an ad repository works with: the Android application, the waterfall loader
 * factory, the ad lifecycle factory and the coroutine dispatchers.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import android.app.Application
import com.drabenex.xmediator.core.domain.buffer.BufferHolder
import com.drabenex.xmediator.core.domain.buffer.utils.BufferUtils
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

internal class AdRepositoryDependencies(
    val application: Application,
    val adRepositoryResolveWaterfallFactory: AdRepository2,
    val adLifecycleFactory: AdLifecycleFactory,
    val coroutineDispatchers: CoroutineDispatchers,
) {

    /**
     * Both buffer singletons are captured once per instance and kept private.
     */
    private val bidsFactory = BufferUtils.INSTANCE
    private val notifyServiceFactory = BufferHolder.INSTANCE
}
