/*
 * Bridges one rewarded placement, keyed by its instance id, between the mediation core and
 * IronSource's demand-only rewarded video API. onLoad installs IronSourceRewardedManager as the
 * SDK listener, registers this adapter's Listener with it under the instance id and requests the
 * video. SDK callbacks come back through Listener, which relays load results, show events and the
 * reward to the core's listeners. onDestroy drops the registration made in onLoad.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceRewardedAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams
) : RewardedAdapter() {

    /**
     * One instance, so onDestroy unregisters exactly the object that onLoad registered.
     */
    private val listener = Listener()

    override fun isReady(): Boolean {
        // Availability is asked of the SDK each time rather than tracked by the adapter.
        return IronSource.isISDemandOnlyRewardedVideoAvailable(loadParams.instanceId)
    }

    override fun onLoad() {
        // Installed ahead of the load request so that callbacks triggered by the load reach the
        // manager.
        IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRewardedManager)

        val activity = activityWeakReference.get()
        if (activity != null) {
            // If the manager declines this instance id, the core gets ALREADY_LOADED and the SDK
            // is not asked to load.
            if (IronSourceRewardedManager.registerAdapter(loadParams.instanceId, listener)) {
                IronSource.loadISDemandOnlyRewardedVideo(activity, loadParams.instanceId)
            } else {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_LOADED"))
            }
        } else {
            // Reached when the Activity behind the weak reference has been collected.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY"))
        }
    }

    override fun onShowed(activity: Activity) {
        IronSource.showISDemandOnlyRewardedVideo(loadParams.instanceId)
    }

    override fun onDestroy() {
        IronSourceRewardedManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    /**
     * Inner, so its callbacks can read the adapter's loadParams and its load, show and reward
     * listeners.
     */
    inner class Listener : RewardedAdapterListener {

        override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onRewardedVideoAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            // The failure is logged at info level before the SDK's code and message are forwarded.
            XMediatorLogger.info(Category.ironSource) { "onRewardedVideoAdLoadFailed: ${ironSourceError.errorMessage} - ${loadParams}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = ironSourceError.errorCode,
                    message = ironSourceError.errorMessage
                )
            )
        }

        override fun onRewardedVideoAdOpened(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onRewardedVideoAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.warning(Category.ironSource) { "onRewardedVideoAdShowFailed: ${ironSourceError.errorMessage} - ${loadParams}" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(code = ironSourceError.errorCode)
            )
        }

        override fun onRewardedVideoAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        /**
         * The reward is reported through rewardListener, apart from the show listener that
         * receives the opened and closed events.
         */
        override fun onRewardedVideoAdRewarded(instanceId: String) {
            rewardListener?.onEarnReward()
        }
    }
}
