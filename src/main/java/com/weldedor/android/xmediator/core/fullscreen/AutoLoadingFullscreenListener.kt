package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * What a wrapper tells its auto-loading ad, so it can reload or retry.
 */
interface AutoLoadingFullscreenListener {
    fun onLoaded(loadResult: LoadResult)
    /**
     * No error is passed, so listeners cannot tell one load failure from another.
     */
    fun onFailedToLoad()
    fun onFailedToShow()
    fun onDismissed()
}
