/*
 * Exposes rewarded ads by wrapping an ad store (FullscreenAds of Rewarded) and an event notifier,
 * logging every call under a "RewardedAds" category before delegating. Listener registration goes
 * only to the notifier, while readiness, load and show calls go to the ad store. Each show
 * overload checks the store's result and, on error, treats the throwable as a ShowError, logs it
 * at a level chosen by its kind and then passes it to the notifier's onFailedToShow. The overloads
 * that take no placement id report those failures with an empty placement id.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.onError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

/**
 * The getter builds a new Category on each access, so every log call in this file is tagged with
 * the same "RewardedAds" name.
 */
private val Category.Companion.rewardedAds: Category
    get() = Category("RewardedAds")

/**
 * The constructor is internal, so code outside this module cannot build an instance.
 */
class RewardedAds internal constructor(
    private val eventNotifier: FullscreenEventNotifier<Listener>,
    private val rewardedAds: FullscreenAds<Rewarded>
) {
    // Extends FullscreenListener with one extra callback that takes the placement id.
    interface Listener : FullscreenListener {
        fun onEarnedReward(placementId: String)
    }

    /**
     * Adds an instance of [Listener] to receive highest level application control delegates.
     * @param listener the [Listener] to be used as delegate of XMediatorAds.Rewarded
     */
    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.rewardedAds) { addListenerLogMessage() }
        // Registration goes only to the notifier. The notifier is typed to this Listener, so only
        // rewarded listeners can be added.
        eventNotifier.addListener(listener)
    }

    /**
     * Removes an instance of [Listener]
     * @param listener the [Listener] to be removed from the list of delegates
     */
    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.rewardedAds) { removeListenerLogMessage() }
        eventNotifier.removeListener(listener)
    }

    /**
     * Returns this rewarded load state for this placement
     */
    fun isReady(placementId: String): Boolean = rewardedAds.isReady(placementId).also {
        // also logs the readiness value and then returns it unchanged to the caller.
        XMediatorLogger.info(Category.rewardedAds) { isReadyLogMessage(placementId, it) }
    }

    /**
     * Returns true if any rewarded is ready.
     */
    fun isReady(): Boolean = rewardedAds.isReady().also {
        // Logs the store's answer for all placements together, not for one placement.
        XMediatorLogger.info(Category.rewardedAds) { isAnyReadyLogMessage(it) }
    }

    /**
     * Request the ad for an specific placement Id.
     */
    fun load(placementId: String) {
        XMediatorLogger.info(Category.rewardedAds) { loadLogMessage(placementId) }
        rewardedAds.load(placementId)
    }

    /**
     * Show the ad from an specified placement Id if previously requested.
     */
    fun show(placementId: String, activity: Activity) {
        XMediatorLogger.info(Category.rewardedAds) { showPlacementLogMessage(placementId) }

        // Only the error path is handled here; a successful show needs nothing further from this
        // method.
        rewardedAds.show(placementId, activity)
            .onError { throwable ->
                val error = throwable as ShowError
                // The error is logged before listeners are notified, so the log entry comes ahead
                // of any work the listeners do.
                reportShowError(placementId, error)
                eventNotifier.onFailedToShow(placementId, error)
            }
    }

    /**
     * Show the ad from an specified placement Id if previously requested.
     */
    fun show(placementId: String, activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.rewardedAds) { showAdSpaceLogMessage(placementId, adSpace) }

        rewardedAds.show(placementId, activity, adSpace)
            .onError { throwable ->
                val error = throwable as ShowError
                reportShowError(placementId, error)
                eventNotifier.onFailedToShow(placementId, error)
            }
    }

    /**
     * Shows any Rewarded that was previously requested regardless of the placementId.
     */
    fun show(activity: Activity) {
        XMediatorLogger.info(Category.rewardedAds) { showAnyLogMessage() }

        rewardedAds.show(activity)
            .onError { throwable ->
                val error = throwable as ShowError
                // No placement was named by the caller, so the failure is logged and reported with
                // an empty placement id.
                reportShowError("", error)
                eventNotifier.onFailedToShow("", error)
            }
    }

    /**
     * Shows any Rewarded that was previously requested, for the given ad space.
     */
    fun show(activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.rewardedAds) {showAnyAdSpaceLogMessage(adSpace) }
        rewardedAds.show(activity, adSpace)
            .onError { throwable ->
                val error = throwable as ShowError
                // Same empty-id reporting as the overload without an ad space; the ad space is not
                // passed on to the failure.
                reportShowError("", error)
                eventNotifier.onFailedToShow("", error)
            }
    }

    // Some helpers here are never called in this file; the annotation silences the unused-member
    // warning for them.
    @Suppress("UnusedPrivateMember")
    private companion object {
        fun addListenerLogMessage(): String = "Called #addListener"

        fun removeListenerLogMessage(): String = "Called #removeListener"

        fun loadLogMessage(placementId: String): String = "Load ad with placementId $placementId"

        fun isReadyLogMessage(placementId: String, isReady: Boolean): String =
            "Is rewarded ready for placementId $placementId: $isReady"

        fun isAnyReadyLogMessage(isReady: Boolean): String =
            "Is any rewarded ready: $isReady"

        fun showPlacementLogMessage(placementId: String): String =
            "Show rewarded for placementId $placementId"

        fun showAdSpaceLogMessage(placementId: String, adSpace: String): String =
            "Show rewarded for placementId $placementId with adSpace: $adSpace"

        fun showAnyLogMessage(): String =
            "Show any rewarded"

        fun showAnyAdSpaceLogMessage(adSpace: String): String =
            "Show any rewarded with adSpace: $adSpace"

        /**
         * The three show-error builders produce identical text; only the log level that
         * reportShowError picks for each differs.
         */
        fun loadingErrorMessage(placementId: String, error: ShowError): String =
            "Show error for placementId $placementId: $error"

        fun showFailureLogMessage(placementId: String, error: ShowError): String =
            "Show error for placementId $placementId: $error"

        fun notRequestedErrorMessage(placementId: String, error: ShowError): String =
            "Show error for placementId $placementId: $error"


        /**
         * Maps the error kind to a log level: NotRequested gives a warning, Loading gives info,
         * and any other ShowError gives a warning. For example, showing while an ad is still
         * loading logs at info.
         */
        fun reportShowError(placementId: String, error: ShowError) {
            when (error) {
                ShowError.NotRequested -> XMediatorLogger.warning(Category.rewardedAds) { notRequestedErrorMessage(placementId, error) }
                ShowError.Loading -> XMediatorLogger.info(Category.rewardedAds) { loadingErrorMessage(placementId, error) }
                else -> XMediatorLogger.warning(Category.rewardedAds) { showFailureLogMessage(placementId, error) }
            }
        }
    }
}
