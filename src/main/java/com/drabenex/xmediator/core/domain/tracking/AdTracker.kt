/*
 * Reports the lifecycle of one shown fullscreen ad. Impressions, impression errors, clicks,
 * rewards and dismissals each become a FullscreenAd payload that is handed to the event tracker
 * twice, as a launched tracking job and as a direct fullscreen event. Each report re-reads the
 * waterfall result and attaches the stored adapter impression info, so events after
 * trackImpression carry it. notifyAdLoadedLifecycle starts a clock that setAdUnitId reads to fix
 * the time to impression and the impression time, and notifyDismissedLifecycle uses that
 * impression time for the on-screen duration. Impressions also feed eCPM stats on the events
 * tracker's scope when their toggles are on.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultInfo
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.UUID
import kotlinx.coroutines.launch

internal class AdTracker(
    private val waterfallResultProvider: ResultInfo,
    private val notifierService: EventTracker2,
    val timeProvider: TimeProvider2,
    private val reportState: AdOpportunityState?,
    private val adsEventsTracker: AdsEventsTracker,
) {
    /**
     * Sent with every tracking job and stays null if it is never set.
     */
    var adUnitId: String? = null
    /**
     * Kept from trackImpression so that later error, click, reward and dismiss events report
     * against the same impression; it is null before that.
     */
    private var impressionInfo: AdapterImpressionInfo? = null
    /**
     * Stays 0 unless setAdUnitId runs after notifyAdLoadedLifecycle.
     */
    private var timeToImpressionMillis: Long = 0L
    var startTimeMillis: Long? = null
    private var createdTimeMillis: Long = 0L
    /**
     * Null until setAdUnitId runs with a start time; while it is null, notifyDismissedLifecycle
     * records nothing.
     */
    private var impressionTimeMillis: Long? = null
    /**
     * Starts at 0 and is replaced by setLoadAdPerceivedLatency; every FullscreenAd payload carries
     * it.
     */
    var sessionId: Long? = 0L

    /**
     * Time to impression is measured only if startTimeMillis was set; otherwise it stays 0.
     */
    // The property's own setter has this JVM name.
    @JvmName("updateAdUnitId")
    fun setAdUnitId(adUnitId: String?) {
        this.adUnitId = adUnitId
        this.startTimeMillis?.let {
            // Example: a start of 1000 ms and a clock of 1350 ms give 350 ms. The clock is read
            // again below, so the impression time can land slightly later than start plus this
            // value.
            this.timeToImpressionMillis =
                this.timeProvider.currentTimeMillis() - it
            this.impressionTimeMillis = this.timeProvider.currentTimeMillis()
        }
    }

    /**
     * Stores the impression info before building the result and returns the random request id made
     * for this impression. eCPM stats are fed only when the first success has an eCPM.
     */
    fun trackImpression(adapterImpressionInfo: AdapterImpressionInfo?): String {
        this.impressionInfo = adapterImpressionInfo

        val loadResult = waterfallResultProvider.getResult()
            .withImpression(adapterImpressionInfo)
        return loadResult.trackImpression().also { requestId ->
            loadResult.firstSuccess?.ecpm?.let { ecpm ->
                segmentationStats(loadResult.adType, ecpm)
            }
        }
    }

    private fun segmentationStats(
        adType: AdType,
        ecpm: Float,
    ) {
        // The two stats are independent, so neither, either or both coroutines may be launched,
        // and neither is awaited here.
        if (XMediatorToggles.isSegmentationSessionStatsEnabled) {
            adsEventsTracker.scope.launch {
                adsEventsTracker.segmentationSessionService.trackAdValue(adType, ecpm)
            }
        }

        if (XMediatorToggles.isStatsFirstEcpmsEnabled) {
            adsEventsTracker.scope.launch {
                adsEventsTracker.globalStatsService.reportAdShow(adType, ecpm)
            }
        }
    }

    fun trackImpressionError(showError: ShowError) {
        val loadResult = waterfallResultProvider.getResult()
            .withImpression(impressionInfo)
        loadResult.trackImpressionError(showError)
    }

    /**
     * A show that failed after the ad was loaded: counted on the opportunity state and tracked as
     * an impression error.
     */
    fun setShowFailed(showError: ShowError) {
        // Counted before tracking, so the opportunity report attached to this error already
        // includes the failure; this does nothing when reportState is null.
        reportState?.let { it.failToShows++ }
        trackImpressionError(showError)
    }

    fun trackClick() {
        val loadResult = waterfallResultProvider.getResult()
            .withImpression(impressionInfo)
        loadResult.trackClick()
    }

    /**
     * The load's perceived latency, sent with the show details.
     */
    fun setLoadAdPerceivedLatency(latencyMillis: Long) {
        sessionId = latencyMillis
    }

    /**
     * The time to impression is measured from here.
     */
    fun notifyAdLoadedLifecycle() {
        // Calling this again restarts the clock, and setAdUnitId has to come after it for a time
        // to impression to be measured.
        startTimeMillis = timeProvider.currentTimeMillis()
    }

    /**
     * Like trackDismiss and trackClick, this sends only the time to impression and sessionId, with
     * no opportunity report.
     */
    fun trackEarnedRewardCallback() {
        waterfallResultProvider.getResult().withImpression(impressionInfo).trackFullscreenEvent(RequestMatchStatus.EarnedReward)
    }

    fun trackDismiss() {
        waterfallResultProvider.getResult().withImpression(impressionInfo).trackFullscreenEvent(RequestMatchStatus.Closed)
    }

    /**
     * Records how long the ad was on screen, from its impression to now, in the session stats.
     */
    fun notifyDismissedLifecycle() {
        // Returns without recording anything when setAdUnitId never measured an impression time.
        val shownAt = impressionTimeMillis ?: return
        val adType = waterfallResultProvider.getResult().adType
        if (XMediatorToggles.isSegmentationSessionStatsEnabled) {
            // Example: an impression at 5000 ms and a dismissal at 12000 ms record 7000 ms for
            // this ad type.
            val recording = SessionStatsRecordingCoroutine(adsEventsTracker, adType, timeProvider.currentTimeMillis() - shownAt)
            adsEventsTracker.scope.launch { recording() }
        }
    }

    private fun AdLoadResult.trackImpression(): String {
        val timeToImpression = timeToImpressionMillis
        val fullscreenAd = FullscreenAd(
            timeToImpression,
            sessionId = sessionId
        )

        // Each call makes a new random UUID, so repeated impressions of the same result get
        // different request ids.
        val requestId = UUID.randomUUID().toString()
        // The job receives an opportunity report copied now, so later counter changes on the state
        // do not alter what it sends.
        notifierService.launchTracking(
            RequestMatchStatus.Impression,
            TrackInstancesJob(
                notifierService,
                requestId,
                this,
                fullscreenAd,
                reportState?.toReport(),
                adUnitId,
                selectDiscardedInstances(RequestMatchStatus.Impression),
            )
        )
        notifierService.trackFullscreenEvent(
            RequestMatchStatus.Impression,
            this,
            fullscreenAd
        )
        return requestId
    }

    private fun selectDiscardedInstances(requestMatchStatus: RequestMatchStatus): List<DiscardedCachedInstance>? {
        // Discarded cached instances are read only when the event filter accepts the status;
        // otherwise the job gets null.
        return if (notifierService.eventFilter.accept(requestMatchStatus)) {
            notifierService.discardedCachedInstancesRepository.getInstances()
        } else {
            null
        }
    }

    private fun AdOpportunityState.toReport(): AdOpportunityReport {
        return AdOpportunityReport(
            readyChecks = readyChecks,
            notReadyChecks = notReadyChecks,
            failToShows = failToShows,
            timeUntilFirstCheck = timeUntilFirstCheck,
            timeUntilLastCheck = timeUntilLastCheck
        )
    }

    /**
     * Unlike an impression, this makes no request id and sends no discarded instances, and the
     * show error is set on the payload.
     */
    private fun AdLoadResult.trackImpressionError(showError: ShowError) {
        val timeToImpression = timeToImpressionMillis
        val fullscreenAd = FullscreenAd(
            timeToImpression,
            error = showError,
            sessionId = sessionId
        )

        notifierService.launchTracking(
            RequestMatchStatus.ImpressionError,
            TrackCachedInstanceJob(
                notifierService,
                this,
                fullscreenAd,
                reportState?.toReport(),
                adUnitId
            )
        )
        notifierService.trackFullscreenEvent(
            RequestMatchStatus.ImpressionError,
            this,
            fullscreenAd
        )
    }

    private fun AdLoadResult.trackClick() = trackFullscreenEvent(RequestMatchStatus.Clicked)

    private fun AdLoadResult.trackFullscreenEvent(requestMatchStatus: RequestMatchStatus) {
        val fullscreenAd = FullscreenAd(
            this@AdTracker.timeToImpressionMillis,
            sessionId = sessionId
        )

        notifierService.launchTracking(
            requestMatchStatus,
            TrackFullscreenEventJob(
                notifierService,
                this,
                fullscreenAd,
                adUnitId
            )
        )

        notifierService.trackFullscreenEvent(
            requestMatchStatus,
            this,
            fullscreenAd
        )
    }
}
