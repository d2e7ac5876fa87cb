/*
 * Loads and tracks one ironSource banner from a bidding payload. load builds a request from the
 * held activity, instance id, payload and mapped size, then hands it to BannerAdLoader. A single
 * inner listener receives the load result. After a successful load it is also attached as the
 * view's listener, so clicks and impressions reach showListener. The loaded view is stored both
 * privately and in the public view property, and destroy detaches and releases it.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdSize
import com.unity3d.ironsourceads.banner.BannerAdLoader
import com.unity3d.ironsourceads.banner.BannerAdLoaderListener
import com.unity3d.ironsourceads.banner.BannerAdRequest
import com.unity3d.ironsourceads.banner.BannerAdView
import com.unity3d.ironsourceads.banner.BannerAdViewListener
import java.lang.ref.WeakReference

internal class IronSourceBannerBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val instanceId: String,
    private val payload: String,
    private val bannerSize: BannerSize
) :
    BannerAdapter {
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false
    override var view: View? = null
    override var loadListener: LoadableListener? = null
    /**
     * Set only by a successful load. It is kept apart from view so destroy can detach and destroy
     * the typed ad view.
     */
    private var bannerView: BannerAdView? = null
    private val listener = Listener()

    override fun load() {
        XMediatorLogger.debug(Category.ironSource) { "Banner bidding adapter load() called" }
        val activity = activityWeakReference.get()
        // If the activity has already been garbage-collected, the failure is reported with a null
        // code and a fixed message and no request is made.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }
        val request = BannerAdRequest.Builder(
            activity,
            instanceId,
            payload,
            bannerSize.toAdSize()
        ).build()
        BannerAdLoader.loadAd(request, listener)
    }

    override fun destroy() {
        // The listener is removed first so that no callback reaches this adapter during or after
        // destroy.
        bannerView?.setListener(null)
        bannerView?.destroy()
        bannerView = null
        view = null
    }

    /**
     * Phone maps to the standard banner, Mrec to medium rectangle and Tablet to leaderboard; any
     * other size falls back to the standard banner.
     */
    private fun BannerSize.toAdSize(): AdSize {
        return when (this) {
            BannerSize.Phone -> AdSize.banner()
            BannerSize.Mrec -> AdSize.mediumRectangle()
            BannerSize.Tablet -> AdSize.leaderboard()
            else -> AdSize.banner()
        }
    }


    private inner class Listener : BannerAdLoaderListener, BannerAdViewListener {
        override fun onBannerAdLoadFailed(error: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) { "onBannerAdLoadFailed: $error" }
            // The SDK error code and message are passed into RequestFailed unchanged.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = error.errorCode,
                    message = error.errorMessage
                )
            )
        }

        override fun onBannerAdLoaded(bannerAdView: BannerAdView) {
            XMediatorLogger.info(Category.ironSource) { "onBannerAdLoaded: ${bannerAdView.adInfo}" }
            // Registering this listener on the view is what routes later click and shown
            // callbacks. The view is stored before onLoaded so the caller can read it right away.
            bannerAdView.setListener(this)
            bannerView = bannerAdView
            view = bannerView
            loadListener?.onLoaded(AdapterLoadInfo(creativeId = bannerAdView.adInfo.adId))
        }

        override fun onBannerAdClicked(bannerAd: BannerAdView) {
            XMediatorLogger.debug(Category.ironSource) { "onBannerAdClicked: ${bannerAd.adInfo}" }
            showListener?.onClicked()
        }

        override fun onBannerAdShown(bannerAd: BannerAdView) {
            XMediatorLogger.debug(Category.ironSource) { "onBannerAdShown: ${bannerAd.adInfo}" }
            showListener?.onShowed()
        }
    }
}
