package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults

/**
 * XMediator listener for load outcomes.
 *
 */
interface LoadListener {

    /**
     * Indicates the ad for this `Placement` has been loaded.
     *
     * @param loadResult An object that includes `LoadResult` metadata extracted from the ad that was successfully loaded.
     *
     * @see LoadError
     */
    fun onLoaded(loadResult: LoadResult)

    /**
     * Called when an ad fails to load.
     *
     * @param loadError Error information with a code.
     * @param loadResult An object that includes `LoadResult` metadata of the failed load.
     *
     * @see LoadError
     */
    fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?)

    /**
     * Called when the pre-bidding process has finished.
     *
     * @param result The prebidding results.
     *
     * @see PrebiddingResults
     */
    @Deprecated(message = "This callback is deprecated and will be removed in a future release")
    fun onPrebiddingFinished(result: PrebiddingResults) {}
}
