/*
 * Public entry point for interstitial ads that forwards loading, readiness checks and showing to a
 * shared FullscreenAds<Interstitial>, and listener management to a FullscreenEventNotifier. The
 * four show overloads differ only in whether a placementId and an adSpace are given. Each logs the
 * request, and when FullscreenAds returns an Either.Error it logs the ShowError at a level chosen
 * by logShowError and passes it to the notifier's onFailedToShow, so listeners learn of show
 * failures from here. Loads and readiness checks log at info level, listener changes at debug.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

/**
 * Entry point for loading and showing interstitial full screen ads.
 */
class InterstitialAds(
    private val eventNotifier: FullscreenEventNotifier<Listener>,
    private val interstitialAds:
        FullscreenAds<Interstitial>
) {

    /**
     * Helpers that format log text; each is called from inside a logger lambda, and only
     * logShowError is visible outside this class.
     */
    companion object {
        private fun loadLogMessage(placementId: String) =
            "Load ad with placementId $placementId"

        private fun addListenerLogMessage() = "Called #addListener"

        private fun isReadyLogMessage(
            placementId: String,
            ready: Boolean
        ) = "Is interstitial ready for placementId $placementId: $ready"

        private fun isAnyReadyLogMessage(
            ready: Boolean
        ) = "Is any interstitial ready: $ready"

        private fun removeListenerLogMessage() = "Called #removeListener"

        private fun showLogMessage(placementId: String) =
            "Show interstitial for placementId $placementId"

        private fun showAnyLogMessage() = "Show any interstitial"

        private fun showWithAdSpaceLogMessage(
            placementId: String,
            adSpace: String
        ) = "Show interstitial for placementId $placementId with adSpace: $adSpace"

        private fun showAnyWithAdSpaceLogMessage(
            adSpace: String
        ) = "Show any interstitial with adSpace: $adSpace"

        private fun showErrorMessage(placementId: String, error: ShowError) =
            "Show error for placementId $placementId: $error"

        private fun showErrorWarningMessage(placementId: String, error: ShowError) =
            "Show error for placementId $placementId: $error"

        private fun showErrorInfoMessage(placementId: String, error: ShowError) =
            "Show error for placementId $placementId: $error"

        /**
         * Picks the log level from the error: NotRequested and any error other than the two named
         * cases log as warnings, while Loading logs at info. It is internal, so other classes in
         * the module can log show errors the same way. The three message builders produce
         * identical text, and only the level differs.
         */
        internal fun logShowError(placementId: String, error: ShowError) {
            when (error) {
                ShowError.NotRequested -> XMediatorLogger.warning(Category.getInterstitialAds()) {
                    showErrorWarningMessage(placementId, error)
                }
                ShowError.Loading -> XMediatorLogger.info(Category.getInterstitialAds()) {
                    showErrorInfoMessage(placementId, error)
                }
                else -> XMediatorLogger.warning(Category.getInterstitialAds()) {
                    showErrorMessage(placementId, error)
                }
            }
        }

    }

    /**
     * Adds no members; implementers must still supply onFailedToShow, onShowed and onDismissed,
     * which FullscreenListener leaves without defaults.
     */
    interface Listener : FullscreenListener

    /**
     * Add the [listener] to this object
     */
    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.getInterstitialAds()) { addListenerLogMessage() }
        eventNotifier.addListener(listener)
    }

    /**
     * Checks if any loaded ad is ready to show.
     *
     * @return [Boolean]
     */
    fun isReady(): Boolean {
        // Without a placementId this asks FullscreenAds whether any interstitial is ready, unlike
        // the overload below, which checks one placement.
        val isReady = interstitialAds.isReady()
        XMediatorLogger.info(Category.getInterstitialAds()) { isAnyReadyLogMessage(isReady) }
        return isReady
    }

    /**
     * Check if the interstitial identified by the [placementId] is ready to show.
     *
     * @param placementId
     * @return [Boolean]
     */
    fun isReady(placementId: String): Boolean {
        val isReady = interstitialAds.isReady(placementId)

        XMediatorLogger.info(Category.getInterstitialAds()) { isReadyLogMessage(placementId, isReady) }
        return isReady
    }

    /**
     * Load the interstitial ad identified by the [placementId]
     */
    fun load(placementId: String) {
        XMediatorLogger.info(Category.getInterstitialAds()) { loadLogMessage(placementId) }
        // Only logs and delegates; no load result is returned from here.
        interstitialAds.load(placementId)
    }

    /**
     * Removes a listener from this object
     */
    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.getInterstitialAds()) { removeListenerLogMessage() }
        eventNotifier.removeListener(listener)
    }

    /**
     * Show any available interstitial ad
     */
    fun show(activity: Activity) {
        XMediatorLogger.info(Category.getInterstitialAds()) { showAnyLogMessage() }

        // No placementId is known for a show-any request, so a failure is logged and sent to
        // listeners with an empty placementId. On success nothing is reported from this method.
        when (val result = interstitialAds.show(activity)) {
            is Either.Error -> {
                val error = result.error
                logShowError("", error)
                eventNotifier.onFailedToShow("", error)
                error(error)
            }
            is Either.Success -> success(result.value)
        }
    }

    /**
     * Show the interstitial ad with the given [placementId]
     */
    fun show(placementId: String, activity: Activity) {
        XMediatorLogger.info(Category.getInterstitialAds()) { showLogMessage(placementId) }

        // Same error path as show(activity), but the failure carries the requested placementId.
        when (val result = interstitialAds.show(placementId, activity)) {
            is Either.Error -> {
                val error = result.error
                logShowError(placementId, error)
                eventNotifier.onFailedToShow(placementId, error)
                error(error)
            }
            is Either.Success -> success(result.value)
        }
    }

    /**
     * Show any available interstitial ad using the given [adSpace]
     */
    fun show(activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.getInterstitialAds()) { showAnyWithAdSpaceLogMessage(adSpace) }

        // The adSpace goes only to FullscreenAds; on failure, listeners still get an empty
        // placementId and no adSpace.
        when (val result = interstitialAds.show(activity, adSpace)) {
            is Either.Error -> {
                val error = result.error
                logShowError("", error)
                eventNotifier.onFailedToShow("", error)
                error(error)
            }
            is Either.Success -> success(result.value)
        }
    }

    /**
     * Show the interstitial ad identified by the [placementId] using the given ad [adSpace]
     */
    fun show(placementId: String, activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.getInterstitialAds()) { showWithAdSpaceLogMessage(placementId, adSpace) }

        // Both placementId and adSpace go to FullscreenAds, but only the placementId and the error
        // reach onFailedToShow.
        when (val result = interstitialAds.show(placementId, activity, adSpace)) {
            is Either.Error -> {
                val error = result.error
                logShowError(placementId, error)
                eventNotifier.onFailedToShow(placementId, error)
                error(error)
            }
            is Either.Success -> success(result.value)
        }
    }
}

/**
 * Builds a fresh Category on each call; it is private to this file.
 */
private fun Category.Companion.getInterstitialAds() =
    Category("InterstitialAds")
