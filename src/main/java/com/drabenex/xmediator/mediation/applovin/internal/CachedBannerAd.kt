/*
 * Owns one MaxAdView and the callback of its latest load. loadAd builds the view, attaches one
 * AdViewListener for ad and revenue events, applies placement, the retry flag and extras, and
 * starts loading. The listener answers through loadCallback. getBid runs that load on the main
 * thread, maps the loaded ad to a BidResult, and keeps the result in bidResult. Click,
 * show-failure and revenue events go to showListener.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.value
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork
import kotlinx.coroutines.Dispatchers

/**
 * A MAX banner view for one request: loaded for a bid (getBid) or by the post-bid adapter
 * (loadAd). Show events go to showListener, whoever holds the view.
 */
internal class CachedBannerAd(private val request: BannerBidRequest) : AppLovinAdapterAd {
    /**
     * Written by getBid once its load answers; MaxBannerAdapter reads it to serve the won bid.
     */
    var bidResult: BidResult? = null
    /**
     * The setter is private, so only loadAd replaces the view that outside code reads.
     */
    var view: MaxAdView? = null
        private set
    var showListener: AdapterShowListener? = null
    /**
     * Only the latest caller is held. Each loadAd replaces it, and AdViewListener reads this field
     * when MAX answers.
     */
    private var loadCallback: ((Either<AdapterLoadError, MaxAd>) -> Unit)? = null

    private fun describeAd() = "bid id:  ${request.adUnitId} ad type: Banner"

    fun loadAd(context: Context, callback: (Either<AdapterLoadError, MaxAd>) -> Unit) {
        loadCallback = callback
        val size = request.bannerSize
        // Sized from the request's banner width and height. Built with the given context, which is
        // an activity in both callers here.
        val adView = MaxAdView(request.adUnitId, size.width, size.height, context)
        val listener = AdViewListener()
        adView.setListener(listener)
        adView.setRevenueListener(listener)
        // The placement is set only when the request has one.
        request.placement?.let { adView.setPlacement(it) }
        // The disable_auto_retries extra parameter is set only when the request asks for it.
        if (request.disableAutoRetries) {
            XMediatorLogger.debug(request.logTag) { "${describeAd()} - Disabling auto retry" }
            adView.setExtraParameter("disable_auto_retries", "true")
        }
        // Local extras are applied before loadAd so they take part in this load. An empty map sets
        // nothing.
        request.localExtraParams.forEach { (key, value) -> adView.setLocalExtraParameter(key, value) }
        // view points at the new view before loading starts, so it is set even if the load later
        // fails.
        view = adView
        adView.loadAd()
    }

    override suspend fun getBid(): Either<AdapterLoadError, BidResult> {
        // getBid needs an activity from the network's weak reference. Without one it returns the
        // error at once and loads nothing.
        val activity = XMediatorMaxMediationNetwork.activityRef?.get()
            ?: return error(AdapterLoadError.RequestFailed(errorMessage = "MISSING_ACTIVITY"))
        // The load is started through wrapCallback on Dispatchers.Main. getBid returns the value
        // passed to continuation.resume.
        return wrapCallback(Dispatchers.Main) { continuation ->
            loadAd(activity) { loaded ->
                val bid = loaded.flatMap { MaxAdResultMapper.toBidInfo(it) }
                // Stored before resuming, so the result is already in place when the bidder goes
                // on.
                bidResult = bid.value
                continuation.resume(bid)
            }
        }
    }

    /**
     * Like the full-screen ads, the view is destroyed only when the network's destroy flag is on.
     */
    fun destroy() {
        // The MaxAdView is destroyed only when adapterMaxDestroyBanner is on. Either way, view
        // keeps its reference.
        if (XMediatorMaxMediationNetwork.adapterMaxDestroyBanner) {
            XMediatorLogger.debug(request.logTag) { "${describeAd()} destroy" }
            view?.destroy()
        }
    }

    /**
     * An inner class, so every callback reads the current loadCallback and showListener.
     */
    inner class AdViewListener : MaxAdListener, MaxAdRevenueListener {

        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(request.logTag) { "${describeAd()} - Loaded  with bidInfo: ${MaxAdResultMapper.describeAd(ad)}" }
            // Load results go only to loadCallback, never to showListener.
            loadCallback?.invoke(success(ad))
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            XMediatorLogger.info(request.logTag) { "${describeAd()} onAdLoadFailed with error: ${MaxAdResultMapper.describeError(error)}" }
            loadCallback?.invoke(
                error(AdapterLoadError.RequestFailed(error.code, error.message, error.mediatedNetworkErrorMessage))
            )
        }

        override fun onAdDisplayed(ad: MaxAd) {
            // Display and hide are only logged; showListener hears nothing of them.
            XMediatorLogger.debug(request.logTag) { "${describeAd()} onAdDisplayed" }
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(request.logTag) { "${describeAd()} onAdDisplayFailed with error: ${MaxAdResultMapper.describeError(error)}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        override fun onAdHidden(ad: MaxAd) {
            XMediatorLogger.debug(request.logTag) { "${describeAd()} onAdHidden" }
        }

        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(request.logTag) { "${describeAd()} onAdClicked" }
            showListener?.onClicked()
        }

        /**
         * Revenue is reported as a network impression, which is why the banner adapters set
         * networkImpressionAware to true.
         */
        override fun onAdRevenuePaid(ad: MaxAd) {
            XMediatorLogger.info(request.logTag) { "${describeAd()} - onAdRevenuePaid  with bidInfo: ${MaxAdResultMapper.describeAd(ad)}" }
            showListener?.onNetworkImpression(
                AdapterImpressionInfo(
                    ecpm = MaxAdResultMapper.revenueOf(ad),
                    extras = mapOf("reported_sub_network" to ad.networkName),
                )
            )
        }
    }
}
