package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Fullscreen listener for full screen ads objects, such as Interstitials
 */
interface FullscreenListener {

    /**
     * Notify a successful load for the [placementId] with its [loadResult]
     */
    fun onLoaded(placementId: String, loadResult: LoadResult) {
        // default empty
    }

    /**
     * Notify an impression for the [placementId]
     */
    fun onImpression(placementId: String, impressionData: ImpressionData) {
        // default empty
    }

    /**
     * Notify a click for the [placementId]
     */
    fun onClicked(placementId: String) {
        // default empty
    }

    /**
     * Notify a show error of the given [placementId] with its [showError]
     */
    fun onFailedToShow(placementId: String, showError: ShowError)

    /**
     * Notify the ad was displayed for the [placementId]
     */
    fun onShowed(placementId: String)

    /**
     * Notify the ad was dismissed for the [placementId]
     */
    fun onDismissed(placementId: String)
}
