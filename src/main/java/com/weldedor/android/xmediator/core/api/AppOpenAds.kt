package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.AppOpen
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.onError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

private val Category.Companion.appOpenAds: Category
    get() = Category("AppOpenAds")

/**
 * This class only logs and delegates: ad state lives in appOpenAds, and listener dispatch lives in
 * eventNotifier.
 */
class AppOpenAds(
    @JvmField val eventNotifier: FullscreenEventNotifier<Listener>,
    @JvmField val appOpenAds: FullscreenAds<AppOpen>
) {

    fun isReady(placementId: String): Boolean {
        // The result is logged and then returned unchanged through also, so logging never alters
        // the readiness answer.
        return appOpenAds.isReady(placementId).also { isReady ->
            XMediatorLogger.info(Category.appOpenAds) { "Is app open ready for placementId $placementId: $isReady" }
        }
    }

    fun load(placementId: String) {
        XMediatorLogger.info(Category.appOpenAds) {
            "Load ad with placementId $placementId"
        }
        appOpenAds.load(placementId)
    }

    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.appOpenAds) { "Called #addListener" }
        // Listeners are kept by eventNotifier, which needs the same instance again to remove one.
        eventNotifier.addListener(listener)
    }

    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.appOpenAds) { "Called #removeListener" }
        eventNotifier.removeListener(listener)
    }

    fun show(placementId: String, activity: Activity) {
        XMediatorLogger.info(Category.appOpenAds) { "Show app open for placementId $placementId" }
        appOpenAds
            .show(placementId, activity)
            .onError {
                logShowError(placementId, it)
                eventNotifier.onFailedToShow(placementId, it)
            }
    }

    /**
     * Notifies you whether one or more ad placements are available for presentation, [true] or [false] otherwise.
     *
     * Call this function to query the status of ads.
     *
     * @return [true]/[false] ready state.
     */
    fun isReady(): Boolean {
        return appOpenAds.isReady().also { isReady ->
            XMediatorLogger.info(Category.appOpenAds) { "Is any app open ready: $isReady" }
        }
    }

    /**
     * Display an an app open ad for a specified placementId in full screen, with custom AdSpace.
     *
     * @param placementId Identifies the ad to display.
     * @param activity Represents the context that presents the ad.
     * @param adSpace AdSpace custom string value.
     */
    fun show(placementId: String, activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.appOpenAds) { "Show app open for placementId $placementId with adSpace: $adSpace" }
        appOpenAds.show(placementId, activity, adSpace)
            .onError {
                logShowError(placementId, it)
                eventNotifier.onFailedToShow(placementId, it)
            }
    }

    /**
     * Display an any app open ad in full screen, with no AdSpace.
     *
     * @param activity Represents the context that presents the ad.
     */
    fun show(activity: Activity) {
        XMediatorLogger.info(Category.appOpenAds) { "Show any app open" }
        appOpenAds.show(activity)
            .onError {
                // Calls that pick any ready placement have no placement id to report, so the empty
                // string stands in for it in both the log and the failure event.
                logShowError("", it)
                eventNotifier.onFailedToShow("", it)
            }
    }

    /**
     * Display an any app open ad in full screen, with custom AdSpace.
     *
     * @param activity Represents the context that presents the ad.
     * @param adSpace AdSpace custom string value.
     */
    fun show(activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.appOpenAds) { "Show any app open with adSpace: $adSpace" }
        appOpenAds.show(activity, adSpace)
            .onError {
                logShowError("", it)
                eventNotifier.onFailedToShow("", it)
            }
    }

    private fun logShowError(
        placementId: String,
        it: ShowError
    ) {
        // Loading is logged at info level while every other show error is a warning, so a show
        // attempted before a load has finished stays out of the warning log.
        if (it == ShowError.NotRequested) {
            XMediatorLogger.warning(Category.appOpenAds) {
                "Show error for placementId $placementId: $it"
            }
        } else if (it == ShowError.Loading) {
            XMediatorLogger.info(Category.appOpenAds) {
                "Show error for placementId $placementId: $it"
            }
        } else {
            XMediatorLogger.warning(Category.appOpenAds) {
                "Show error for placementId $placementId: $it"
            }
        }
    }

    // The companion is empty so that extensions can attach to it, as the logging Category does for
    // its own companion.
    companion object

    // This is the listener type eventNotifier uses for app open events.
    interface Listener : FullscreenListener
}
