/*
 * Wraps one bidding rewarded ad from the ironSource ads SDK behind the mediator's RewardedAdapter
 * contract. Loading is keyed by instance id and bid payload; the shared Listener keeps the loaded
 * ad and reports success or failure to loadListener. A show call hooks the same Listener onto the
 * stored ad. The Listener then forwards display, click, dismiss and failure events to
 * showListener, and reward grants to rewardListener. onDestroy detaches and forgets the ad, after
 * which isReady reports false.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.rewarded.RewardedAd
import com.unity3d.ironsourceads.rewarded.RewardedAdListener
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader
import com.unity3d.ironsourceads.rewarded.RewardedAdLoaderListener
import com.unity3d.ironsourceads.rewarded.RewardedAdRequest
import java.lang.ref.WeakReference

class IronSourceRewardedBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val instanceId: String,
    private val payload: String,
) : RewardedAdapter() {

    /**
     * A single instance is used for both the loader and the loaded ad, so every callback updates
     * and reads the same adapter fields.
     */
    private val listener = Listener()
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    private var rewardedAd: RewardedAd? = null
    override fun isReady() = rewardedAd?.isReadyToShow() ?: false

    override fun onLoad() {
        d("Rewarded bidding adapter load() called")

        // Fails synchronously with MISSING_ACTIVITY and a null code when the activity is gone; the
        // activity itself is not handed to the loader.
        activityWeakReference.get() ?: run {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY")
            )
            return
        }

        RewardedAdLoader.loadAd(
            RewardedAdRequest.Builder(instanceId, payload)
                .build(),
            listener
        )
    }

    override fun onShowed(activity: Activity) {
        d("Rewarded bidding adapter onShowed() called")

        // Set just before show so the ad's show, click, dismiss and reward callbacks reach
        // Listener; with no loaded ad, both calls are skipped and no callback is sent.
        rewardedAd?.setListener(listener)
        rewardedAd?.show(activity)
    }

    override fun onDestroy() {
        // Unhooking before nulling keeps any later callback from this ad out of this adapter's
        // listeners.
        rewardedAd?.setListener(null)
        rewardedAd = null
    }

    private inner class Listener : RewardedAdLoaderListener, RewardedAdListener {

        override fun onRewardedAdLoaded(rewardedAd: RewardedAd) {
            i("onRewardedAdLoaded: ${rewardedAd.adInfo}")

            // The qualified assignment stores the ad on the adapter instead of on the parameter
            // that shadows it; isReady and onShowed read this field.
            this@IronSourceRewardedBiddingAdapter.rewardedAd = rewardedAd

            loadListener?.onLoaded(AdapterLoadInfo(creativeId = rewardedAd.adInfo.adId))
        }

        override fun onRewardedAdLoadFailed(error: IronSourceError) {
            i("onRewardedAdLoadFailed: $error")

            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode = error.errorCode,
                    errorMessage = error.errorMessage
                )
            )
        }

        override fun onRewardedAdShown(rewardedAd: RewardedAd) {
            d("onRewardedAdShown: ${rewardedAd.adInfo}")

            showListener?.onShowed()
        }

        override fun onRewardedAdFailedToShow(rewardedAd: RewardedAd, error: IronSourceError) {
            w("onRewardedAdFailedToShow: rewardedAd=${rewardedAd.adInfo}, $error")

            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    errorCode = error.errorCode,
                    errorMessage = error.errorMessage
                )
            )
        }

        override fun onRewardedAdClicked(rewardedAd: RewardedAd) {
            d("onRewardedAdClicked: ${rewardedAd.adInfo}")

            showListener?.onClicked()
        }

        override fun onRewardedAdDismissed(rewardedAd: RewardedAd) {
            d("onRewardedAdDismissed: ${rewardedAd.adInfo}")

            showListener?.onDismissed()
        }

        /**
         * The reward is reported separately from dismissal, through rewardListener rather than
         * showListener, so a dismissal without this callback grants nothing here.
         */
        override fun onUserEarnedReward(rewardedAd: RewardedAd) {
            i("onUserEarnedReward: ${rewardedAd.adInfo}")

            rewardListener?.onEarnReward()
        }
    }
}

/**
 * File-private logging helpers for the ironSource category; each message string is built before
 * the call, and the lambda only returns it.
 */
private fun d(message: String) = XMediatorLogger.debug(Category.ironSource) { message }

private fun i(message: String) = XMediatorLogger.info(Category.ironSource) { message }

private fun w(message: String) = XMediatorLogger.warning(Category.ironSource) { message }
