package com.weldedor.android.xmediator.core.fullscreen

/**
 * Builds the wrapper for one load of a placement; its events go to the given listener.
 */
interface FullscreenWrapperFactory<T> {
    fun create(placementId: String, autoLoadingFullscreenListener: AutoLoadingFullscreenListener): FullscreenWrapper<T>
}
