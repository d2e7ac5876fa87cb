/*
 * Adapts an AppLovin incentivized interstitial to the mediation rewarded-ad contract. onLoad asks
 * the shared registry to claim the zone and preloads only if the claim succeeds, otherwise
 * reporting ALREADY_LOADED. Load results arrive through AdLoadListener. onShowed gives the ad a
 * fresh RewardState and a DisplayListener, then releases the zone claim at once; onDestroy
 * releases it only if a show never did. When the ad is hidden, DisplayListener reads both
 * RewardState flags to decide whether to report a reward before the dismissal.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

internal class AppLovinRewardedAdapter(private val loadParams: LoadParams) : RewardedAdapter() {
    /**
     * Holds the result of tryStartLoading and decides which of onShowed or onDestroy clears the
     * zone's loading flag, so each successful claim is cleared once.
     */
    private var wasAdded = false
    /**
     * Stays null when the zone claim is refused, so isReady reports false and onShowed fails with
     * NO_LONGER_AVAILABLE.
     */
    private var ad: AppLovinIncentivizedInterstitial? = null

    override fun isReady(): Boolean {
        return ad?.isAdReadyToDisplay ?: false
    }

    override fun onLoad() {
        XMediatorLogger.debug(LogTags.rewarded) { "Rewarded onLoaded zoneId: ${loadParams.zoneId}" }
        wasAdded = registry.tryStartLoading(loadParams.zoneId)
        if (wasAdded) {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded zoneId: ${loadParams.zoneId} was added" }
            val incentivized = AppLovinIncentivizedInterstitial(loadParams.zoneId)
            // AdLoadListener is an inner class, so its preload callbacks reach this adapter's
            // loadListener.
            incentivized.preload(AdLoadListener())
            this.ad = incentivized
        } else {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded zoneId: ${loadParams.zoneId} already loaded" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterReason = "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(LogTags.rewarded) { "Rewarded onShowed zoneId: ${loadParams.zoneId}" }
        val localAd = this.ad ?: run {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded ShowFailed zoneId: ${loadParams.zoneId} NO_LONGER_AVAILABLE" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adapterReason = "NO_LONGER_AVAILABLE"))
            return
        }

        // A new RewardState for each show keeps flags from an earlier showing from granting a
        // reward for this one.
        val rewardState = RewardState()
        val displayListener = DisplayListener(this, rewardState)
        // RewardState is passed twice because it serves as both the reward listener and the
        // playback listener. DisplayListener likewise serves as both the display listener and the
        // click listener.
        with(localAd) {
            show(
                activity,
                rewardState,
                rewardState,
                displayListener,
                displayListener
            )
        }

        // Frees the zone for a new load right after showing
        XMediatorLogger.debug(LogTags.rewarded) { "Early release of zoneId ${loadParams.zoneId}" }
        // The zone is released only by the adapter that registered it. Clearing wasAdded
        // stops onDestroy from touching the zone a second time.
        if (wasAdded) {
            // Writes happen under the registry's monitor, the same lock every adapter instance
            // uses here.
            synchronized(registry) { registry.zoneStates[loadParams.zoneId]!!.loading = false }
        }
        wasAdded = false
    }

    override fun onDestroy() {
        XMediatorLogger.debug(LogTags.rewarded) { "Rewarded onDestroy zoneId: ${loadParams.zoneId} wasAdded: $wasAdded" }
        if (wasAdded) {
            // Reached with wasAdded still true only when no show released the claim, for example
            // after a failed preload or when a loaded ad is destroyed without being shown.
            synchronized(registry) { registry.zoneStates[loadParams.zoneId]!!.loading = false }
        }
    }

    inner class AdLoadListener : AppLovinAdLoadListener {
        override fun adReceived(ad: AppLovinAd) {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded adReceived zoneId: ${ad.zoneId}" }
            loadListener?.onLoaded()
        }

        override fun failedToReceiveAd(errorCode: Int) {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded failedToReceiveAd errorCode: $errorCode" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = errorCode))
        }
    }

    /**
     * Forwards display and click events to the adapter's showListener. The WeakReference keeps the
     * SDK's hold on this listener from retaining the adapter, and events that arrive after the
     * adapter is collected are dropped.
     */
    class DisplayListener(
        adapter: AppLovinRewardedAdapter,
        rewardHandler: RewardState,
    ) : AppLovinAdDisplayListener,
        AppLovinAdClickListener {

        private val rewardState: RewardState = rewardHandler
        private val adapterRef: WeakReference<AppLovinRewardedAdapter> = WeakReference(adapter)

        override fun adDisplayed(ad: AppLovinAd) {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded adDisplayed zoneId: ${ad.zoneId}" }
            adapterRef.get()?.also { adapter ->
                adapter.showListener?.onShowed()
            }
        }

        override fun adHidden(ad: AppLovinAd) {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded adHidden zoneId: ${ad.zoneId}" }
            // Example: a verified reward with fullyWatched false yields only onDismissed, with no
            // onEarnReward.
            adapterRef.get()?.also { adapter ->
                // The reward is granted only when verified and fully watched, before dismissing
                if (rewardState.rewarded && rewardState.fullyWatched) {
                    adapter.rewardListener?.onEarnReward()
                }

                adapter.showListener?.onDismissed()
            }
        }

        override fun adClicked(ad: AppLovinAd?) {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded adClicked zoneId: ${ad?.zoneId}" }
            adapterRef.get()?.also { adapter ->
                adapter.showListener?.onClicked()
            }
        }
    }

    /**
     * Only userRewardVerified and videoPlaybackEnded change state. The quota, rejection and
     * validation-failure callbacks just log, leaving rewarded false.
     */
    class RewardState : AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {
        var rewarded: Boolean = false
            private set

        var fullyWatched: Boolean = false
            private set

        override fun userOverQuota(ad: AppLovinAd?, response: MutableMap<String, String>?) {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded userOverQuota zoneId: ${ad?.zoneId} response: $response" }
        }

        override fun userRewardRejected(ad: AppLovinAd?, response: MutableMap<String, String>?) {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded userRewardRejected zoneId: ${ad?.zoneId} response: $response" }
        }

        override fun userRewardVerified(ad: AppLovinAd, response: MutableMap<String, String>) {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded userRewardVerified zoneId: ${ad.zoneId} response: $response" }
            rewarded = true
        }

        override fun validationRequestFailed(ad: AppLovinAd?, responseCode: Int) {
            XMediatorLogger.error(LogTags.rewarded) { "Rewarded validationRequestFailed: $responseCode" }
        }

        override fun videoPlaybackBegan(ad: AppLovinAd?) {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded videoPlaybackBegan zoneId: ${ad?.zoneId}" }
        }

        override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean) {
            XMediatorLogger.debug(LogTags.rewarded) { "Rewarded userRewardVerified zoneId: ${ad?.zoneId} fullyWatched: $fullyWatched" }
            // Takes AppLovin's own completion flag rather than deriving one from percentViewed.
            this.fullyWatched = fullyWatched
        }
    }

    companion object {
        /**
         * Lives in the companion object, so every adapter instance shares this registry, which is
         * how a second adapter for the same zone gets refused.
         */
        private val registry = AdRegistry()
    }
}
