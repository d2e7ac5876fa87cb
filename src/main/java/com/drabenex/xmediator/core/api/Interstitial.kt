/*
 * Exposes interstitial ads by wrapping a FullscreenAdController and forwarding load, readiness,
 * show and destroy to it. The companion's create overloads all end in create(placementId). That
 * overload throws unless DependencyContainer is initialized, and otherwise asks it for an
 * INTERSTITIAL controller. Setting listener registers one object for both load and show callbacks,
 * so it should be set before load and show.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdController
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class Interstitial internal constructor(private val fullscreenAd: FullscreenAdController) {

    companion object {
        @JvmStatic
        @Deprecated(
            "Use create(placementId) instead.",
            ReplaceWith("create(placementId)"),
        )
        /**
         * Chains to the four-argument overload with test and verbose set to false, so the result
         * matches create(placementId).
         */
        fun create(activity: Activity, placementId: String): Interstitial {
            return create(activity, placementId, false, false)
        }

        @JvmStatic
        @Deprecated(
            "Use create(placementId) instead.",
            ReplaceWith("create(placementId)"),
        )
        fun create(activity: Activity, placementId: String, test: Boolean): Interstitial {
            return create(activity, placementId, test, false)
        }

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        @Deprecated(
            "Use create(placementId) instead.",
            ReplaceWith("create(placementId)"),
        )
        /**
         * Drops activity, test and verbose, which are marked unused, and builds the ad from
         * placementId alone.
         */
        fun create(
            activity: Activity,
            placementId: String,
            test: Boolean,
            verbose: Boolean,
        ): Interstitial = create(placementId)

        @JvmStatic
        fun create(placementId: String): Interstitial =
            if (!DependencyContainer.isInitialized())
                /**
                 * Thrown before any controller exists, so no ad is created when
                 * XMediator.initialize() has not run.
                 */
                throw IllegalStateException("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            else {
                Interstitial(
                    DependencyContainer.createFullScreenAd(
                        adType = AdType.INTERSTITIAL,
                        placementId = placementId,
                    )
                )
            }
    }

    var listener: Listener?
        get() = fullscreenAd.loadListener as? Listener
        set(value) {
            // Both slots receive the same object, so assigning null clears load and show callbacks
            // together.
            fullscreenAd.loadListener = value
            fullscreenAd.showListener = value
        }

    fun destroy() {
        fullscreenAd.destroy()
    }

    /**
     * Reports whether the controller's adapter is ready; the answer comes entirely from the
     * controller.
     */
    fun isReady(): Boolean = fullscreenAd.checkAdapterReady()

    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        fullscreenAd.load(customProperties = customProperties)
    }

    fun show(activity: Activity) {
        // Without an ad space the controller receives null; the overload below forwards the
        // caller's string.
        fullscreenAd.show(activity = activity, adSpace = null)
    }

    fun show(activity: Activity, adSpace:String) {
        fullscreenAd.show(activity = activity, adSpace = adSpace)
    }

    interface Listener : LoadListener, ShowListener
}
