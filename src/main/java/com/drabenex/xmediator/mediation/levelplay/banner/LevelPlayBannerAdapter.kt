/*
 * Shows a LevelPlay banner through the BannerAdapter contract. load builds the view from the
 * weakly held activity and the load params, applies any stored APS data, sets autorefresh, exposes
 * the view and starts the request. The inner listener turns LevelPlay callbacks into load and show
 * listener calls. Impressions take a separate path: after a load the adapter registers its auction
 * id with LevelPlayBannerHandler, which later calls onAdImpression, and destroy unregisters the
 * adapter and releases the view.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.ecpm
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.toLevelPlayAdSize
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.lang.ref.WeakReference

/**
 * The activity is held weakly so the adapter does not keep it alive; if it has been collected,
 * load reports a failure instead.
 */
internal class LevelPlayBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val bannerSize: BannerSize,
    private val loadParams: LevelPlayLoadParams
) : BannerAdapter {
    /**
     * A single listener instance serves every view this adapter creates.
     */
    private val listener = Listener()
    /**
     * Same object as view, kept with its LevelPlay type so destroy can release it.
     */
    private var bannerView: LevelPlayBannerAdView? = null

    override var networkImpressionAware: Boolean = true
    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    override fun load() {
        XMediatorLogger.debug(Category.levelPlay) { "~Banner load" }
        val activity = activityWeakReference.get()
        // Fails with MISSING_ACTIVITY and returns before any view is built or APS data is used.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorMessage = "MISSING_ACTIVITY"
                )
            )

            return
        }

        val levelPlayBannerAdView =
            LevelPlayBannerAdView(
                activity,
                loadParams.adUnitId,
                buildConfig()
            )

        levelPlayBannerAdView.setBannerListener(listener)

        // Runs before loadAd so the APS data is set when the request starts. It removes the stored
        // response, so a later load gets none unless a setter runs again; a null apsSlotId does
        // nothing.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)

        // The autorefresh state is applied to the view before the ad is loaded.
        if (loadParams.enableAutorefresh) {
            XMediatorLogger.debug(Category.levelPlay) { "Resume banner autorefresh" }
            levelPlayBannerAdView.resumeAutoRefresh()
        } else {
            XMediatorLogger.debug(Category.levelPlay) { "Pause banner autorefresh" }
            levelPlayBannerAdView.pauseAutoRefresh()
        }

        // Both fields point at the new view before loadAd, so destroy can release it while a load
        // is still pending.
        view = levelPlayBannerAdView.also { bannerView = it }

        levelPlayBannerAdView.loadAd()
    }

    /**
     * The ad size is always set; the bid floor and placement name are set only when the params
     * provide them.
     */
    private fun buildConfig(): LevelPlayBannerAdView.Config {
        val configBuilder =
            LevelPlayBannerAdView.Config.Builder()
                .setAdSize(bannerSize.toLevelPlayAdSize())

        loadParams.priceFloor?.let { configBuilder.setBidFloor(it.toDouble()) }
        loadParams.adSpace?.let { configBuilder.setPlacementName(it) }

        return configBuilder.build()
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.levelPlay) { "~Banner destroy" }

        // Unregistering first stops a late impression for this adapter's auction from reaching it
        // after it is destroyed.
        LevelPlayBannerHandler.unregister(this)
        bannerView?.destroy()
        bannerView = null
    }

    private inner class Listener : LevelPlayBannerAdViewListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdLoaded: $adInfo" }
            // Keying by auction id lets the handler send the separate impression callback back to
            // this adapter.
            LevelPlayBannerHandler.registerForImpression(adInfo.auctionId, this@LevelPlayBannerAdapter)
            // The network name comes from adInfo, and the ecpm is passed along as extras.
            loadListener?.onLoaded(AdapterLoadInfo(adInfo.adNetwork, null, adInfo.ecpm.toExtrasMap()))
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode = error.errorCode, errorMessage = error.errorMessage))
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        /**
         * Collapse is reported as a dismiss, and expand as a show.
         */
        override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdCollapsed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdDisplayFailed(
            adInfo: LevelPlayAdInfo,
            error: LevelPlayAdError
        ) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdDisplayFailed: error=$error, adInfo=$adInfo" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode = error.errorCode, errorMessage = error.errorMessage))
        }

        /**
         * Only logged; the impression arrives through onAdImpression instead.
         */
        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdDisplayed: $adInfo" }
        }

        override fun onAdExpanded(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdExpanded: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdLeftApplication: $adInfo" }
        }
    }

    /**
     * Called by LevelPlayBannerHandler, not by the LevelPlay listener; it forwards the converted
     * impression to the show listener.
     */
    fun onAdImpression(impressionData: LevelPlayImpressionData) {
        XMediatorLogger.info(Category.levelPlay) { "~Banner onAdImpression: $impressionData" }
        showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }
}
