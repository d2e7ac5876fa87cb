/*
 * Decides how a banner impression is detected and turns the detector's verdict into tracking and
 * listener calls. start must run first: it saves the delegate, ad id and network-tracking flag,
 * builds either a network-callback tracker or a viewability tracker, and hooks onImpressionResult
 * to it. A Success records the impression through AdTracker, using the adapter info last given to
 * onNetworkImpression, and hands the resulting ImpressionData to the delegate. A failure is logged
 * and, if a toggle allows, tracked as a show error. reset drops the tracker, so a later start
 * builds a fresh one.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.BannerViewport
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.tracking.AdTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.CoroutineScope

internal class ImpressionNotifier(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val coroutineScope: CoroutineScope,
    private val waterfallResultProvider: LoadResultViewable,
    private val adNotifier: AdTracker,
    private val uuid: String,
    private val adTypeLogger: AdTypeLogger,
) {
    private var delegate: ImpressionNotifier2? = null
    private var tracker: ImpressionCallbacks? = null
    /**
     * Latest adapter info from onNetworkImpression; stays null if the network never reports, and
     * is passed to trackImpression as it is.
     */
    private var lastImpressionInfo: AdapterImpressionInfo? = null
    private var networkTrackingEnabled: Boolean = false
    internal var adId: String? = null
    /**
     * Created once per notifier and shared by every viewability tracker that start builds.
     */
    private val appVisibilityState = AppVisibilityState()
    fun start(viewable: BannerViewport, delegate: ImpressionNotifier2, adId: String?, networkTrackingEnabled: Boolean) {
        this.delegate = delegate
        this.adId = adId
        this.networkTrackingEnabled = networkTrackingEnabled
        // The waterfall result is read once here; its viewability configuration and network name
        // pick the tracker below.
        val result = waterfallResultProvider.result
        // The network's own impression callback is only relied on when network tracking is enabled
        val impressionTracker: ImpressionCallbacks = if ((result.viewabilityConfiguration?.useNetworkCallback == true ||
            XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(result.networkName.orEmpty())) &&
            this.networkTrackingEnabled
        ) {
            // Chosen only when network tracking is enabled and either the config's
            // useNetworkCallback or the per-network toggle is on; e.g. useNetworkCallback=true
            // with networkTrackingEnabled=false lands in the viewability branch instead.
            BannerNetworkBasedImpressionTracker(
                coroutineScope = coroutineScope,
                viewable = viewable,
                uuid = uuid,
            )
        } else {
            // Falls back to ViewabilityConfiguration.DEFAULT when the result carries no
            // configuration.
            ViewabilityImpressionTracker(
                coroutineDispatchers = coroutineDispatchers,
                coroutineScope = coroutineScope,
                viewable = viewable,
                config = result.viewabilityConfiguration ?: ViewabilityConfiguration.DEFAULT,
                uuid = uuid,
                appVisibilityState = appVisibilityState,
            )
        }
        tracker = impressionTracker
        // Every ImpressionResult from the tracker comes back through this bound reference into
        // onImpressionResult.
        impressionTracker.setResultCallback(::onImpressionResult)
    }
    /**
     * The info is stored before the tracker is stopped, so it is already in place if that stop
     * leads to notifyImpression.
     */
    fun onNetworkImpression(info: AdapterImpressionInfo?) {
        lastImpressionInfo = info
        log(Level.INFO) { networkRecordedMessage() }
        // Does nothing before start or after reset, since tracker is then null.
        tracker?.onStop()
    }
    /**
     * Ends the current tracker; a tracker that saw the ad shown without an impression reports it
     * as a failure first.
     */
    fun reset() {
        tracker?.reset()
        tracker = null
    }
    private fun onImpressionResult(impressionResult: ImpressionResult) {
        when (impressionResult) {
            is ImpressionResult.Success -> notifyImpression()
            is ImpressionResult.ImpressionFailure -> {
                logImpressionError(impressionResult)
                // With the toggle off, a failure is only logged.
                if (XMediatorToggles.bannerImpressionErrorEnabled) {
                    adNotifier.setAdUnitId(adId)
                    adNotifier.trackImpressionError(ShowError.ShowFailed(impressionResult.code))
                }
            }
        }
    }
    private fun notifyImpression() {
        adNotifier.setAdUnitId(adId)
        // The tracker's output is combined with the load result, placement id and ad id; if from
        // yields null, the delegate is not told.
        val impressionData = adNotifier.trackImpression(lastImpressionInfo).let {
            ImpressionData.from(it, waterfallResultProvider.result.toLoadResult(), waterfallResultProvider.result.placementId, adId)
        }
        log(Level.INFO) { successMessage() }
        impressionData?.let { delegate?.notifyImpression(it) }
    }
    private fun logImpressionError(failure: ImpressionResult.ImpressionFailure) {
        log(Level.WARN) { errorMessage(failure) }
    }
    /**
     * The message lambda runs only inside the logger's own lambda, so the text is built only when
     * the logger evaluates it.
     */
    private fun log(level: Level, message: () -> String) = adTypeLogger.log(level) { logMessage(message) }
    private fun logMessage(message: () -> String) = "($uuid) $TAG: ${message()}"
    private fun successMessage() = "Impression result success. ${waterfallResultProvider.result.describeNetwork()}"
    private fun networkRecordedMessage() = "Network recorded impression. ${waterfallResultProvider.result.describeNetwork()}"
    /**
     * Unlike the other messages, it carries the lifecycle id plus the failure's code and message.
     */
    private fun errorMessage(failure: ImpressionResult.ImpressionFailure) = "(lid:${waterfallResultProvider.result.adLifecycle.lifecycleId}) Impression result error: ${waterfallResultProvider.result.describeNetwork()} code=${failure.code}, message=${failure.message}"
    companion object {
        private const val TAG = "ImpressionNotifier"
    }
}
