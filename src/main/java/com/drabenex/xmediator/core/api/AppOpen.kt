/*
 * Exposes app-open ads by wrapping a FullscreenAdController and forwarding every call to it.
 * create refuses to build an instance until DependencyContainer is initialized. After that, a
 * caller sets listener, calls load, checks isReady, calls show with an activity, and finally calls
 * destroy.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdController
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class AppOpen internal constructor(private val fullscreenAd: FullscreenAdController) {

    companion object {
        @JvmStatic
        fun create(placementId: String): AppOpen =
            if (!DependencyContainer.isInitialized())
                /**
                 * The check runs before any controller is built, so calling create before
                 * XMediator.initialize() throws and never produces an ad.
                 */
                throw IllegalStateException("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            else {
                AppOpen(
                    DependencyContainer.createFullScreenAd(
                        adType = AdType.APP_OPEN,
                        placementId = placementId,
                    )
                )
            }
    }

    var listener: Listener?
        get() = fullscreenAd.loadListener as? Listener
        set(value) {
            // One object serves both load and show callbacks, so setting null clears both.
            fullscreenAd.loadListener = value
            fullscreenAd.showListener = value
        }

    fun destroy() = fullscreenAd.destroy()

    fun isReady() = fullscreenAd.checkAdapterReady()

    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) =
        fullscreenAd.load(customProperties = customProperties)

    /**
     * Without an ad space, the controller receives null. The overload below passes the caller's
     * string instead.
     */
    fun show(activity: Activity) = fullscreenAd.show(activity = activity, adSpace = null)

    fun show(activity: Activity, adSpace:String) =
        fullscreenAd.show(activity = activity, adSpace = adSpace)

    interface Listener : LoadListener, ShowListener
}
