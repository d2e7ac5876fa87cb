/*
 * Forwards the adapter callbacks of a shown banner to the banner's public listener and to the ad's
 * notifier, and logs each one. Clicks are tracked through the ad notifier before the listener is
 * told. Both impression callbacks go through handleImpression. When a toggle is on, it passes the
 * impression to the ad's impression notifier. Otherwise it reports a network impression to the
 * listener and, when the load result uses network callbacks, tracks the impression and sends
 * impression data. Show failures are ignored.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.api.useNetworkCallback
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResults
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.banner.BannerAd

internal class BannerShowListener(
    private val banner: Banner,
    private val bannerAd: BannerAd,
    private val loadResult: LoadResult2,
    private val adTypeLogger: AdTypeLogger,
) : AdapterShowListener {

    private fun dismissedMessage(): String =
        "Received showListener#onDismissed"

    private fun showedMessage(): String =
        "Received showListener#onShowed"

    private fun clickedMessage(showListener: BannerShowListener): String =
        "(lid:${showListener.loadResult.adLifecycle.lifecycleId}) Received showListener#onClicked"

    private fun networkImpressionMessage(showListener: BannerShowListener): String =
        "(lid:${showListener.loadResult.adLifecycle.lifecycleId}) Received showListener#onNetworkImpression -" +
                showListener.loadResult.describeNetwork()

    private fun impressionMessage(result: LoadResult2, showListener: BannerShowListener): String =
        "(lid:${result.adLifecycle.lifecycleId}) Banner Impression - ${result.describeNetwork()} - AdSpace: ${showListener.banner.adSpace}"

    override fun onClicked() {
        adTypeLogger.log(Level.INFO) {
            clickedMessage(this)
        }
        bannerAd.adNotifier.trackClick()
        banner.listener?.onClicked()
    }

    override fun onDismissed() {
        adTypeLogger.log(Level.DEBUG) {
            dismissedMessage()
        }
        banner.listener?.onDismissed()
    }

    override fun onNetworkImpression(impressionInfo: AdapterImpressionInfo) {
        handleImpression(impressionInfo)
    }

    override fun onFailedToShow(adapterShowError: AdapterShowError) {
        // no-op
    }

    override fun onShowed() {
        adTypeLogger.log(Level.DEBUG) {
            showedMessage()
        }
        banner.listener?.onShowed()
    }

    /**
     * Used when the network supplies no impression details, so the same path runs with info set to
     * null.
     */
    override fun onNetworkImpression() {
        handleImpression(null)
    }

    private fun handleImpression(info: AdapterImpressionInfo?) {
        // With the toggle on, the impression goes only to the impression notifier, and nothing
        // happens if that notifier is null. The listener call and impression tracking below are
        // not reached.
        if (XMediatorToggles.bannerNetworkMissingImpression) {
            bannerAd.impressionNotifier?.onNetworkImpression(
                info,
            )
            return
        }

        adTypeLogger.log(Level.INFO) {
            networkImpressionMessage(this)
        }

        // The listener receives the load result with this impression applied, whether or not
        // impression tracking follows.
        banner.listener?.onNetworkImpression(LoadResults.toApiLoadResult(loadResult.withImpression(info)))

        // Impression tracking and onImpression run only when useNetworkCallback() is true for this
        // load result.
        if (loadResult.useNetworkCallback()) {
            notifyImpression(loadResult, info)
        }
    }

    private fun notifyImpression(result: LoadResult2, info: AdapterImpressionInfo?) {
        adTypeLogger.log(Level.INFO) {
            impressionMessage(result, this)
        }
        // The ad unit id is set from the banner's ad space on every impression, before
        // trackImpression runs.
        bannerAd.adNotifier.setAdUnitId(banner.adSpace)

        val impressionId = bannerAd.adNotifier.trackImpression(info)
        val impressionData = ImpressionData.from(
            impressionId,
            LoadResults.toApiLoadResult(result.withImpression(info)),
            result.placementId,
            banner.adSpace,
        ) ?: return
        banner.listener?.onImpression(impressionData)
    }
}
