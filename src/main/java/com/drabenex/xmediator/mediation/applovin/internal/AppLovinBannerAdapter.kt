/*
 * Loads one AppLovin banner view for a zone. load needs the context kept by SdkInitializer and
 * fails at once without it. The view is published through view only after adReceived, and clicks
 * are forwarded to showListener. destroy releases the SDK view.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Banner for one AppLovin zone, built with the context the SDK was started with.
 */
internal class AppLovinBannerAdapter(
    private val loadParams: LoadParams,
    private val bannerSize: BannerSize,
) : BannerAdapter {
    private var adView: AppLovinAdView? = null

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = false

    override fun load() {
        XMediatorLogger.debug(LogTags.TAG) { "Banner load zoneId: ${loadParams.zoneId}" }
        // A null context means the SDK was never started, so the load fails with Initialization
        // and no view is created.
        val context = SdkInitializer.applicationContext ?: run {
            loadListener?.onFailedToLoad(AdapterLoadError.Initialization)
            return
        }
        // The view is sized from bannerSize's width and height and loads ads for the zone in
        // loadParams.
        val bannerView = AppLovinAdView(loadParams.zoneId, bannerSize.width, bannerSize.height, context)
        bannerView.setAdLoadListener(object : AppLovinAdLoadListener {
            override fun adReceived(ad: AppLovinAd) {
                XMediatorLogger.debug(LogTags.TAG) { "Banner adReceived zoneId: ${ad.zoneId}" }
                // view is set only on success, so callers see a view only after a load has worked.
                view = bannerView
                loadListener?.onLoaded()
            }

            override fun failedToReceiveAd(errorCode: Int) {
                XMediatorLogger.debug(LogTags.TAG) { "Banner failedToReceiveAd errorCode: $errorCode" }
                // The SDK's integer error code is passed on as adapterCode.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = errorCode))
            }
        })
        bannerView.setAdClickListener { showListener?.onClicked() }
        // Kept so that destroy can release the view later.
        adView = bannerView
        bannerView.loadNextAd()
    }

    override fun destroy() {
        // Does nothing if load never created a view.
        adView?.destroy()
        adView = null
    }
}
