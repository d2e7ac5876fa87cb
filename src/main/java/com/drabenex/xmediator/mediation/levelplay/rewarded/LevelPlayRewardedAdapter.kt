/*
 * Adapts a LevelPlay rewarded ad to the mediation layer's rewarded contract, covering load, show
 * with or without an ad space, readiness and teardown. onLoad logs the request and sets the APS
 * data for the slot. It then builds the ad with an optional bid floor, attaches the inner Listener
 * and starts the load. The same Listener is registered globally for impression data and filters it
 * by the auction id captured on load. Load, show, reward and impression callbacks are passed on to
 * the base class's listeners when they are attached.
 */
package com.drabenex.xmediator.mediation.levelplay.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.debugCategory
import com.drabenex.xmediator.mediation.levelplay.ecpm
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

class LevelPlayRewardedAdapter(private val loadParams: LevelPlayLoadParams) : RewardedAdapter(),
    ShowableFromAdSpace {

    /**
     * Null before onLoad and after onDestroy; each access is a null-safe call, so show is a no-op
     * and isReady is false in those states.
     */
    private var rewarded: LevelPlayRewardedAd? = null
    private val listener = Listener()
    /**
     * Auction id of the ad loaded last, the key used to tell this ad's impressions apart from
     * other ads'.
     */
    private var auctionId: String? = null

    /**
     * Implements both the rewarded-ad callbacks and the global impression callbacks, so one object
     * is attached to the ad and also added to and removed from LevelPlay.
     */
    private inner class Listener : LevelPlayRewardedAdListener, LevelPlayImpressionDataListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // Recorded before the load listener runs so that later impression events can be
            // matched against it.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdLoaded: $adInfo" }
            // Reports the serving sub-network and the eCPM extras; nothing happens if no load
            // listener is set.
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    subNetwork = adInfo.adNetwork,
                    extras = adInfo.ecpm.toExtrasMap(),
                )
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = error.errorCode,
                    reason = error.errorMessage
                )
            )
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdDisplayed: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdClosed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.warning(Category.levelPlay) { "#Rewarded onAdDisplayFailed: $error - $adInfo" }
            // Maps the LevelPlay error code and message into ShowFailed; adInfo only appears in
            // the log.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    error.errorCode,
                    error.errorMessage
                )
            )
        }

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // The global stream delivers impressions for all LevelPlay ads: with auctionId "A", a
            // "rewarded_video" impression from auction "B" or an "interstitial" one from "A" are
            // both dropped, and until a load stores an id none pass.
            if(impressionData.adFormat == "rewarded_video" && impressionData.auctionId == auctionId) {
                XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdImpression: $impressionData" }
                showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
            }
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            // Keeps the stored auction id in step with the ad's latest info so the impression
            // filter stays correct.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdInfoChanged: $adInfo" }
        }

        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdRewarded: $reward - $adInfo" }
            // The reward amount and name are only logged; the reward listener is told that a
            // reward was earned.
            rewardListener?.onEarnReward()
        }
    }

    override fun onLoad() {
        // hashCode tells apart log lines from separate adapter instances.
        XMediatorLogger.info(debugCategory) { "#Rewarded ${hashCode()} called onLoad with params: $loadParams" }
        // Slot APS data is set before the ad object exists and before its load starts.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
        // The listener is set before loadAd so the load outcome reaches it.
        rewarded = LevelPlayRewardedAd(loadParams.adUnitId, buildConfig()).apply {
            setListener(listener)
        }
        rewarded?.loadAd()
        // The global registration stays in place until onDestroy removes it.
        LevelPlay.addImpressionDataListener(listener)
    }

    override fun onShowed(activity: Activity) {
        // The no-ad-space overload forwards null as the ad space.
        show(activity, null)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        show(activity, adSpace)
    }

    private fun buildConfig(): LevelPlayRewardedAd.Config {
        return LevelPlayRewardedAd.Config.Builder()
            .apply {
                // The floor is applied only when priceFloor is non-null; otherwise the config
                // carries no bid floor.
                loadParams.priceFloor?.let {
                    setBidFloor(loadParams.priceFloor.toDouble())
                }
            }
            .build()
    }

    private fun show(activity: Activity, adSpace: String? = null) {
        rewarded?.showAd(activity, adSpace)
    }

    override fun isReady(): Boolean =
        rewarded?.isAdReady() ?: false

    override fun onDestroy() {
        // Unhooks both the global impression listener and the ad listener before clearing the
        // reference, so no callbacks reach a destroyed adapter.
        LevelPlay.removeImpressionDataListener(listener)
        rewarded?.setListener(null)
        rewarded = null
    }
}
