/*
 * Bridges one interstitial placement, identified by its instance id, between the mediation core
 * and IronSource's demand-only interstitial API. onLoad installs IronSourceInterstitialManager as
 * the SDK listener, registers this adapter's Listener with it under the instance id and requests
 * the ad. The SDK's callbacks then come back through Listener, which forwards them to the core's
 * load and show listeners. isReady and onShowed act on the same instance id, and onDestroy removes
 * the registration made in onLoad.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceInterstitialAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams
) : InterstitialAdapter() {

    /**
     * Kept as one instance so that the object onLoad passes to registerAdapter is the same one
     * onDestroy passes to unregisterAdapter.
     */
    private val listener = Listener()

    override fun isReady(): Boolean {
        // Readiness is asked of the SDK on each call rather than tracked by the adapter.
        return IronSource.isISDemandOnlyInterstitialReady(loadParams.instanceId)
    }

    override fun onLoad() {
        // Set before the load request so that the SDK's callbacks for this load go to the manager.
        IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialManager)

        val activity = activityWeakReference.get()
        if (activity != null) {
            // If the manager refuses this instance id, the load ends with ALREADY_LOADED and no
            // SDK request is sent.
            if (IronSourceInterstitialManager.registerAdapter(loadParams.instanceId, listener)) {
                IronSource.loadISDemandOnlyInterstitial(activity, loadParams.instanceId)
            } else {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_LOADED"))
            }
        } else {
            // Reached when the Activity behind the weak reference has been cleared, so no load is
            // attempted.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY"))
        }
    }

    override fun onShowed(activity: Activity) {
        // The outcome arrives later through Listener's opened, closed and show-failed callbacks.
        IronSource.showISDemandOnlyInterstitial(loadParams.instanceId)
    }

    override fun onDestroy() {
        IronSourceInterstitialManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    /**
     * Inner, so its callbacks can read the adapter's loadParams and its load and show listeners.
     */
    inner class Listener : InterstitialAdapterListener {

        override fun onInterstitialAdReady(instanceId: String) {
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onInterstitialAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        /**
         * Logged at info level, then the SDK's error code and message are both passed to the core.
         * Show failures below pass only the code.
         */
        override fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) { "onInterstitialAdLoadFailed: ${ironSourceError.errorMessage} - ${loadParams}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = ironSourceError.errorCode,
                    message = ironSourceError.errorMessage
                )
            )
        }

        override fun onInterstitialAdOpened(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onInterstitialAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.warning(Category.ironSource) { "onInterstitialAdShowFailed: ${ironSourceError.errorMessage} - ${loadParams}" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(code = ironSourceError.errorCode)
            )
        }
    }
}
