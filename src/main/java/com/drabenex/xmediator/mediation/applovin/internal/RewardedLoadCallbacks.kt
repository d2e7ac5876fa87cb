/*
 * Wraps one MaxRewardedAd per ad unit id and turns its SDK callbacks into the core's load, show
 * and reward listener calls. loadAd must run first: it claims the ad unit in a shared tracker,
 * creates and wires the SDK ad, then loads; before that, isReady returns false and load and show
 * do nothing because rewardedAd is null. The claim is given back on load failure, display failure,
 * hide and destroy, so another instance can then load the same ad unit.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

internal class RewardedLoadCallbacks(
    private val adUnitId: String,
    private val adCategory: Category,
    private val localExtraParams: Map<String, Any?>,
    private val disableAutoRetries: Boolean
) : Showable, Loadable, Rewardable, ShowableFromAdSpace {
    companion object {
        /**
         * Shared by every instance, so two live objects cannot hold the same ad unit id at once.
         */
        private val instanceTracker = InUseAdTracker<RewardedLoadCallbacks>()
    }

    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    override var rewardListener: RewardListener? = null

    private var rewardedAd: MaxRewardedAd? = null
    /**
     * Set by loadAd and receives the outcome of that load from the event listener.
     */
    private var loadCallback: RewardedLoadListener? = null

    fun loadAd(listener: RewardedLoadListener) {
        this.loadCallback = listener

        // A second instance for an ad unit already in use fails at once with ALREADY_LOADED and
        // never touches the SDK.
        if (!instanceTracker.markInUse(adUnitId, this)) {
            XMediatorLogger.error(adCategory) { "${bidDescription()} already loaded" }
            listener.onLoadFailed(AdapterLoadError.RequestFailed(errorMessage = "ALREADY_LOADED"))
            return
        }

        val maxRewardedAd = MaxRewardedAd.getInstance(adUnitId)
        val eventListener = AdEventListener()
        // One listener handles both ad events and revenue, and it captures this instance for the
        // release calls.
        maxRewardedAd.setListener(eventListener)
        maxRewardedAd.setRevenueListener(eventListener)
        rewardedAd = maxRewardedAd

        // The extra parameter is set before load() so it is in place when the request starts.
        if (disableAutoRetries) {
            XMediatorLogger.debug(adCategory) { "${bidDescription()} - Disabling auto retry" }
            rewardedAd?.setExtraParameter("disable_auto_retries", "true")
        }

        load()
    }

    override fun destroy() {
        // The SDK ad is destroyed only when the network-wide flag allows it; the tracker claim is
        // released either way.
        if (XMediatorMaxMediationNetwork.adapterMaxDestroyFullscreen) {
            XMediatorLogger.debug(adCategory) { "${bidDescription()} destroy" }
            rewardedAd?.destroy()
        }
        instanceTracker.release(adUnitId, this)
    }

    override fun isReady(): Boolean {
        return rewardedAd?.isReady ?: false
    }

    public override fun load() {
        // Local extras are applied on every call, before loadAd, so a repeated load() sends the
        // same values.
        localExtraParams.forEach { (key, value) -> rewardedAd?.setLocalExtraParameter(key, value) }
        rewardedAd?.loadAd()
    }

    /**
     * The ad space is passed to the SDK as the placement name.
     */
    override fun onShowed(activity: Activity, adSpace: String) {
        rewardedAd?.showAd(adSpace, activity)
    }

    override fun show(activity: Activity) {
        rewardedAd?.showAd(activity)
    }

    /**
     * Receives the outcome of loadAd: the loaded MaxAd, or a RequestFailed that includes the
     * ALREADY_LOADED case.
     */
    interface RewardedLoadListener {
        fun onLoaded(ad: MaxAd)
        fun onLoadFailed(error: AdapterLoadError.RequestFailed)
    }

    private fun bidDescription() = "Bid id:  $adUnitId ad type: Rewarded"

    /**
     * Inner, so it reaches the outer listeners, the tracker key and bidDescription.
     */
    inner class AdEventListener : MaxRewardedAdListener, MaxAdRevenueListener {

        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(adCategory) { "${bidDescription()} onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(adCategory) { "${bidDescription()} onAdDisplayFailed with error: ${MaxAdResultMapper.describeError(error)}" }
            // The claim is released before the failure is reported, so a listener may start a new
            // load for this ad unit.
            instanceTracker.release(adUnitId, this@RewardedLoadCallbacks)
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        override fun onAdDisplayed(ad: MaxAd) {
            XMediatorLogger.debug(adCategory) { "${bidDescription()} onAdDisplayed" }
            showListener?.onShowed()
        }

        override fun onAdHidden(ad: MaxAd) {
            XMediatorLogger.debug(adCategory) { "${bidDescription()} onAdHidden" }
            // Hiding ends the ad's use, so the claim is dropped before onDismissed reaches the
            // core.
            instanceTracker.release(adUnitId, this@RewardedLoadCallbacks)
            showListener?.onDismissed()
        }

        /**
         * The parameter shadows the field, so the release below names the outer adUnitId
         * explicitly.
         */
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            XMediatorLogger.info(adCategory) { "${bidDescription()} onAdLoadFailed with error: ${MaxAdResultMapper.describeError(error)}" }
            XMediatorLogger.info(Category.adEventTag) { "Failed: ${error.waterfall}" }
            instanceTracker.release(this@RewardedLoadCallbacks.adUnitId, this@RewardedLoadCallbacks)
            loadCallback?.onLoadFailed(
                AdapterLoadError.RequestFailed(
                    errorCode = error.code,
                    errorMessage = error.message,
                    mediatedNetworkErrorMessage = error.mediatedNetworkErrorMessage
                )
            )
        }

        /**
         * The claim is kept after a successful load until the ad is hidden, fails to display, or
         * is destroyed.
         */
        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(adCategory) { "${bidDescription()} - Loaded  with bidInfo: ${MaxAdResultMapper.describeAd(ad)}" }
            XMediatorLogger.info(Category.adEventTag) { "Load: ${ad.waterfall}" }
            loadCallback?.onLoaded(ad)
        }

        /**
         * The impression eCPM uses the same pricing rule as bids, so zero revenue gets the same
         * fallback values.
         */
        override fun onAdRevenuePaid(ad: MaxAd) {
            XMediatorLogger.info(adCategory) { "${bidDescription()} - onAdRevenuePaid  with bidInfo: ${MaxAdResultMapper.describeAd(ad)}" }
            showListener?.onNetworkImpression(
                impressionInfo = AdapterImpressionInfo(
                    ecpm = MaxAdResultMapper.revenueOf(ad),
                    extras = mapOf("reported_sub_network" to ad.networkName)
                )
            )
        }

        /**
         * Only the fact of a reward is forwarded; the MaxReward amount and label are not passed
         * on.
         */
        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            XMediatorLogger.debug(adCategory) { "${bidDescription()} onUserRewarded" }
            rewardListener?.onEarnReward()
        }
    }
}
