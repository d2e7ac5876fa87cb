/*
 * The awaiting load makes one listener per loadable, holding its continuation. onLoaded resumes
 * with the loadable paired to its load info, and onFailedToLoad resumes with the adapter error.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Turns the first load callback of a loadable into the awaiting load's result; later callbacks
 * find the load finished and are dropped.
 */
internal class LoadListener(
    private val loadable: Loadable,
    private val continuation: CancellableContinuation<Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>>>,
) : LoadableListener {

    override fun onLoaded(info: AdapterLoadInfo) {
        // The isActive check keeps a second callback from resuming an already resumed
        // continuation, which throws. It also skips callbacks that arrive after the load was
        // cancelled.
        if (continuation.isActive) continuation.resume(success(loadable to info))
    }

    override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
        if (continuation.isActive) continuation.resume(error(adapterLoadError))
    }
}
