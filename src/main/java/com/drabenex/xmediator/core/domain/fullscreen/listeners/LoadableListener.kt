/*
 * Reports the outcome of an adapter's load. The shorter onLoaded forms wrap their argument, or
 * nothing, in an AdapterLoadInfo and forward it to the main onLoaded.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface LoadableListener {

    fun onLoaded(info: AdapterLoadInfo)

    fun onLoaded(subNetwork: String) = onLoaded(AdapterLoadInfo(subNetwork))

    fun onLoaded() = onLoaded(AdapterLoadInfo())

    fun onFailedToLoad(adapterLoadError: AdapterLoadError)
}
