package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * XMediator listener for callbacks during the presentation of an ad.
 *
 */
interface ShowListener {

    /**
     * Provides the information about the ad impression.
     *
     * @param impressionData An object that includes general information about the impression.
     *
     * @see ImpressionData
     */
    fun onImpression(impressionData: ImpressionData) {}

    /**
     * Indicates an ad has been displayed.
     *
     */
    fun onShowed()

    /**
     * Indicates an ad has been clicked.
     */
    fun onClicked() {}

    /**
     * Indicates an ad has been dismissed.
     *
     */
    fun onDismissed()

    /**
     * Indicates an ad attempt has failed.
     *
     * @param showError Error information with a code.
     *
     * @see ShowError
     */
    fun onFailedToShow(showError: ShowError)
}
