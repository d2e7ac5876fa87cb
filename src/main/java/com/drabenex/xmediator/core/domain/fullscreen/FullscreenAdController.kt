/*
 * Drives one fullscreen ad through load, show, dismiss and destroy. Every public call and adapter
 * callback first asks the state machine in RewardedStateHolder whether the event is allowed, and
 * runs its action only then. load starts a stopwatch and launches FullscreenAdLoader on a
 * coroutine, then passes the Either result to onLoaded, onNoFill or onRequestFailed, which tell
 * the LoadListener. onLoaded keeps the LoadedAd, builds an AdTracker and attaches the inner show
 * and reward listeners, so later adapter events flow back into tracking and the public listeners.
 * release cancels the coroutine scope and drops the ad, which ends the controller's useful life.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.adprovider.AdProviderService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.states.ReadyState
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedState
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedStateHolder
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityState
import com.drabenex.xmediator.core.domain.tracking.AdTracker
import com.drabenex.xmediator.core.domain.tracking.EventTracker2
import com.drabenex.xmediator.core.domain.tracking.RequestMatchStatus
import com.drabenex.xmediator.core.domain.tracking.TrackingDependencies
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResults
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoadResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.LoadStopWatch
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * uuid keys every event saved through notifierService, and resolveShowableAd is invoked like a
 * function inside load.
 */
internal class FullscreenAdController(
    private val uuid: String,
    private val placementId: String,
    private val adType: AdType,
    private val dispatchers: CoroutineDispatchers,
    private val adTypeLogger: AdTypeLogger,
    private val adNotifierProvider: TrackingDependencies,
    private val resolveShowableAd: FullscreenAdLoader,
    private val notifierService: EventTracker2,
    private val loadPerceivedStopWatch: LoadStopWatch,
    private val adProviderService: AdProviderService,
) {

    init {
        log { createdMessage(this) }

        // No ad is loaded yet, so the Created event carries a null lifecycle id and an empty
        // payload.
        notifierService.saveEvent(
            uuid,
            null,
            ViewerEvent.Type.Created,
            notifierService.eventPayloadFactory.build(),
        )
    }

    /**
     * The public listeners may be left null; each callback uses a safe call, so an unset listener
     * just drops that notification.
     */
    var loadListener: LoadListener? = null

    var showListener: ShowListener? = null

    var rewardListener: Rewarded.Listener? = null

    /**
     * Set only inside the accepted Fill transition of onLoaded and cleared by release; show and
     * the dismiss path read it.
     */
    private var loadedAd: LoadedAd? = null

    /**
     * Captured when show is accepted and later copied into ImpressionData and the missing-tracking
     * warnings.
     */
    private var adSpace: String? = null

    /**
     * Stays null unless the screenshot toggle is on at show time, which makes every later start or
     * stop call a no-op.
     */
    private var screenshotDetector: ScreenshotDetector? = null

    /**
     * Created only when the closeDelay toggle is on at show time; while null, onDismissed handles
     * the dismissal at once.
     */
    private var closeDelayController: CloseDelayController? = null

    /**
     * These callbacks report the already-used load error and the AlreadyUsed, NotRequested and
     * Loading show failures. The companion functions take the controller as an argument because
     * they run without an instance.
     */
    private val stateHolder = RewardedStateHolder(
        ::notifyLoadErrorAlreadyUsed,
        { failAlreadyUsed(this) },
        { failNotRequested(this) },
        { failLoading(this) },
    )

    private companion object {

        fun createdMessage(controller: FullscreenAdController) =
            "${controller.adType.longName} created for waterfall: ${controller.placementId}"

        // Unlike the two failures below, AlreadyUsed does not register a not-loaded show attempt
        // on the session tracker.
        fun failAlreadyUsed(controller: FullscreenAdController) {
            val error = ShowError.AlreadyUsed
            controller.logShowFailure(error, null)
            controller.showListener?.onFailedToShow(error)
        }

        fun failNotRequested(controller: FullscreenAdController) {
            // sessionTracker exists only once a load has been accepted, so before any load this
            // registration is skipped.
            controller.sessionTracker?.registerAdNotLoadedShown()
            val error = ShowError.NotRequested
            controller.logShowFailure(error, null)
            controller.showListener?.onFailedToShow(error)
        }

        fun failLoading(controller: FullscreenAdController) {
            controller.sessionTracker?.registerAdNotLoadedShown()
            val error = ShowError.Loading
            controller.logShowFailure(error, null)
            controller.showListener?.onFailedToShow(error)
        }

        fun destroyMessage(controller: FullscreenAdController) =
            "Called ${controller.adType.longName}#destroy()"

        fun loadMessage(controller: FullscreenAdController) =
            "Called ${controller.adType.longName}#load()"

        fun loadAlreadyUsedMessage(controller: FullscreenAdController) =
            "Cannot perform load. ${controller.adType.longName} already used."

        fun showMessage(controller: FullscreenAdController, adSpace: String?) =
            "Called ${controller.adType.longName}#show() with adSpace: $adSpace"

        fun loadedMessage(controller: FullscreenAdController, loadedAd: LoadedAd) =
            "${controller.adType.longName} (lid:${loadedAd.waterfallResult.result.adLifecycle.lifecycleId}) Loaded - " +
                "${loadedAd.waterfallResult.result.describeNetwork()}"

        fun noFillMessage(controller: FullscreenAdController, loadResult: WaterfallLoadResult) =
            "${controller.adType.longName} (lid:${loadResult.adLifecycle.lifecycleId}) No Fill"

        fun requestFailedMessage(controller: FullscreenAdController, httpError: HttpError) =
            "${controller.adType.longName} Request Failed - Http error: ${httpError.message}"

        fun screenshotDetectorEnabledMessage() =
            "Screenshot detector enabled"

        // Builds the warning text for a show failure. For ShowFailed with a blank prefix,
        // adapterCode 3 and a null errorName, the result is "<longName> show failed. Adapter code
        // 3.". NotRequested and Loading ignore the prefix.
        fun showFailureMessage(
            error: ShowError,
            controller: FullscreenAdController,
            prefix: String,
        ): String {
            // The when must cover every ShowError case because its value is returned. A new
            // ShowError type therefore needs a branch here.
            return when (error) {
                is ShowError.ShowFailed -> {
                    val builder = StringBuilder()
                    if (prefix.isNotBlank()) {
                        builder.append(prefix)
                    }
                    builder.append(
                        "${controller.adType.longName} show failed.",
                    )
                    error.adapterCode?.let {
                        builder.append(" Adapter code $it.")
                    }
                    error.errorName?.let {
                        builder.append(" Adapter error name $it.")
                    }
                    builder.toString()
                }

                is ShowError.NotRequested -> {
                    "Cannot perform show. ${controller.adType.longName} not requested."
                }

                is ShowError.Loading -> {
                    "Cannot perform show. ${controller.adType.longName} is loading."
                }

                // The prefix sits between words even when it is empty.
                ShowError.AlreadyUsed -> {
                    "Cannot perform show. $prefix ${controller.adType.longName} already used."
                }

                ShowError.NoLongerAvailable -> {
                    "Cannot show failed. $prefix ${controller.adType.longName} no longer available."
                }
            }
        }
    }

    /**
     * Stays null until a fill, so click, impression and dismiss tracking before then are skipped.
     */
    private var adTracker: AdTracker? = null

    /**
     * Replaced on every accepted load and handed to the AdTracker built in onLoaded, so both count
     * the same ad opportunity.
     */
    private var sessionTracker: AdOpportunityState? = null

    /**
     * SupervisorJob keeps one failing child from cancelling the scope. Code launched here runs on
     * dispatchers.main. release cancels the scope, so the result of a load still in flight is
     * never delivered.
     */
    private val scope = CoroutineScope(
        context = SupervisorJob() + dispatchers.main,
    )

    /**
     * Used only by warnMissingTracking, which logs through XMediatorLogger instead of
     * adTypeLogger.
     */
    private val logTag = Category("FULLSCREEN")

    // Runs onTransition only when the state machine accepts the event
    private inline fun transitionTo(event: RewardedState, onTransition: () -> Unit) {
        // The state is replaced before onTransition runs, so a nested transitionTo inside the
        // block, as in show, starts from the new state. A rejected event goes to
        // onInvalidTransition and runs no action.
        val stateMachine = stateHolder.machine
        val nextState = stateMachine.currentState.next(event)
        if (nextState != null) {
            stateMachine.currentState = nextState
            onTransition()
        } else {
            stateMachine.onInvalidTransition(stateMachine.currentState, event)
        }
    }

    fun load(customProperties: CustomProperties) {
        log { loadMessage(this) }
        // If the machine rejects Load, only the log line above and the invalid-transition handling
        // happen.
        transitionTo(RewardedState.Load) {
            // Started here and stopped in onLoaded, so the reported latency covers the time from
            // the accepted load to the fill.
            loadPerceivedStopWatch.createAndStart()
            notifierService.saveEvent(
                uuid,
                null,
                ViewerEvent.Type.Loading,
                notifierService.eventPayloadFactory.build(),
            )
            // A fresh opportunity state for each load, so the ready and not-ready counts from an
            // earlier load do not carry over.
            sessionTracker = AdOpportunityState()

            // The loader result is handled on the scope's coroutine. A success goes to onLoaded,
            // and only the NoFill and RequestError failures produce a callback.
            scope.launch {
                val result = resolveShowableAd(customProperties)
                if (result is Either.Success<WaterfallFailure, LoadedAd>) {
                    onLoaded(loadedAd = result.value)
                } else if (result is Either.Error<WaterfallFailure, LoadedAd>) {
                    when (val failure = result.error) {
                        is WaterfallFailure.NoFill -> {
                            onNoFill(loadResult = failure.loadResult)
                        }

                        is WaterfallFailure.RequestError -> {
                            onRequestFailed(httpError = failure.httpError)
                        }

                        else -> Unit
                    }
                }
            }
        }
    }

    /**
     * True only in a ReadyState, and, when the fullscreenCheckAdapterIsReady toggle is on, only if
     * the adapter also reports ready. For example, toggle on, Ready state and isReady false gives
     * false and registers a not-ready attempt. Each call counts as an attempt.
     */
    fun checkAdapterReady() =
        (stateHolder.machine.currentState is ReadyState &&
            (!XMediatorToggles.fullscreenCheckAdapterIsReady || loadedAd?.isReady() == true))
            .also { isReady ->
                sessionTracker?.run {
                    if (isReady) {
                        registerReadyAdAttempt()
                    } else {
                        registerNotReadyAdAttempt()
                    }
                }
            }

    fun show(activity: Activity, adSpace: String?) {
        log { showMessage(this, adSpace) }
        transitionTo(RewardedState.Show) {
            // Stored before anything else, so impressions reported during show already carry this
            // ad space.
            this.adSpace = adSpace

            adTracker?.setAdUnitId(adSpace)

            if (XMediatorToggles.closeDelay) {
                closeDelayController = CloseDelayController(adType, dispatchers)
            }

            // The detector is only created here; onShowed starts it once the ad is actually on
            // screen.
            startScreenshotDetector(activity)
            // The adapter can lose readiness after the fill. In that case the nested FailedToShow
            // transition reports NoLongerAvailable and releases the controller.
            if (loadedAd?.isReady() == true) {
                loadedAd?.show(activity, adSpace)
            } else {
                transitionTo(RewardedState.FailedToShow) {
                    adTracker?.setShowFailed(ShowError.NoLongerAvailable)
                    showListener?.onFailedToShow(ShowError.NoLongerAvailable)
                    release()
                }
            }
        }
    }

    /**
     * Public because its reference is handed to the state holder. The load results argument is
     * null because no waterfall ran.
     */
    fun notifyLoadErrorAlreadyUsed() {
        adTypeLogger.log(Level.ERROR) { loadAlreadyUsedMessage(this) }
        loadListener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    fun destroy() {
        log { destroyMessage(this) }
        transitionTo(RewardedState.Destroy) {
            // If no ad was ever loaded, the safe-call chain yields a null lifecycle id.
            notifierService.saveEvent(
                uuid,
                loadedAd?.waterfallResult?.result?.adLifecycle?.lifecycleId,
                ViewerEvent.Type.Destroyed,
                notifierService.eventPayloadFactory.build(),
            )
            release()
        }
    }

    /**
     * Reached from the load coroutine. Tracking, stored state and listeners are all set before
     * loadListener is told, so a show called from inside onLoaded finds the ad ready.
     */
    fun onLoaded(loadedAd: LoadedAd) {
        log { loadedMessage(this, loadedAd) }
        transitionTo(RewardedState.Fill) {
            val loadResult = loadedAd.waterfallResult.result
            notifierService.saveEvent(
                uuid,
                loadResult.adLifecycle.lifecycleId,
                ViewerEvent.Type.AdReceivedFromBuffer,
                notifierService.eventPayloadFactory.build(loadResult),
            )
            // Built from this fill's waterfall result and this load's session tracker. Click,
            // impression, dismiss and show-failure tracking all go through it afterwards.
            adTracker = AdTracker(
                loadedAd.waterfallResult,
                adNotifierProvider.notifierService,
                adNotifierProvider.timeProvider,
                sessionTracker,
                adNotifierProvider.adsEventsTracker,
            )
            // Stopping the watch here turns the time from the accepted load to this fill into the
            // perceived load latency, in milliseconds.
            adTracker?.setLoadAdPerceivedLatency(loadPerceivedStopWatch.stopAndGetTime().millis)
            adTracker?.notifyAdLoadedLifecycle()

            this.loadedAd = loadedAd
            // Routes the adapter's show events back into this controller through the inner
            // AdapterShowCallbacks.
            loadedAd.showListener = AdapterShowCallbacks(waterfallLoaded = loadedAd.waterfallResult)
            // Only rewarded ads get a reward listener, so interstitials never fire onEarnReward
            // here.
            if (adType == AdType.REWARDED) {
                this.loadedAd?.rewardListener = RewardEarnedListener()
            }

            // Notifying last means every field above is ready before app code reacts to the load.
            loadListener?.onLoaded(LoadResults.from(loadedAd.waterfallResult.result))
        }
    }

    fun onNoFill(loadResult: WaterfallLoadResult) {
        log { noFillMessage(this, loadResult) }
        transitionTo(RewardedState.NoFill) {
            // NoFill still carries the waterfall results, while onRequestFailed passes null
            // because no results exist.
            loadListener?.onFailedToLoad(
                LoadError.NoFill,
                LoadResults.from(loadResult),
            )
        }
    }

    fun onRequestFailed(httpError: HttpError) {
        log { requestFailedMessage(this, httpError) }
        transitionTo(RewardedState.RequestFailed) {
            loadListener?.onFailedToLoad(LoadError.RequestFailed(httpError), null)
        }
    }

    /**
     * Builds a prefix from the first successful network. For lid 7 with a null subNetwork it reads
     * "(lid:7) Network: <name> - SubNetwork: - ". With no loaded result or no success, the prefix
     * is empty.
     */
    fun logShowFailure(error: ShowError, loaded: WaterfallLoadResult?) {
        val prefix = loaded?.firstSuccess
            ?.let { loadedAdResultInfo ->
                "(lid:${loaded.adLifecycle.lifecycleId}) Network: ${loadedAdResultInfo.information.name} - " +
                    "SubNetwork: ${loadedAdResultInfo.subNetwork ?: "-"} "
            }
            ?: ""
        adTypeLogger.log(Level.WARN) { showFailureMessage(error, this, prefix) }
    }

    fun startScreenshotDetector(activity: Activity) {
        // With the toggle off the detector stays null, and the later start and stop calls do
        // nothing.
        if (!XMediatorToggles.isFullscreenScreenshotsReportEnabled) return
        adTypeLogger.log(Level.INFO) { screenshotDetectorEnabledMessage() }
        screenshotDetector = ScreenshotDetector(activity)
    }

    private fun log(message: () -> String) {
        adTypeLogger.log(Level.INFO, message)
    }

    /**
     * Cancelling the scope drops any pending load result. Destroying and then nulling loadedAd
     * makes later show checks fail, and clearing the detector stops screenshot reporting.
     */
    fun release() {
        scope.cancel()
        closeDelayController?.release()
        loadedAd?.destroy()
        loadedAd = null
        screenshotDetector = null
    }

    /**
     * Counts a reward as the EarnedReward finish of the close-delay task before tracking it and
     * telling the app.
     */
    inner class RewardEarnedListener : RewardListener {

        private fun rewardReceivedMessage() =
            "Received rewardListener#onEarnReward"

        override fun onEarnReward() {
            log { rewardReceivedMessage() }
            closeDelayController?.onTaskFinished(RequestMatchStatus.EarnedReward)
            adTracker?.trackEarnedRewardCallback()
            rewardListener?.onEarnedReward()
        }
    }

    /**
     * Bound to the waterfall result of the fill that created it, while reading the outer
     * controller's current tracker, listeners and adSpace.
     */
    inner class AdapterShowCallbacks(
        private val waterfallLoaded: LoadableResult,
    ) : AdapterShowListener {

        private fun impressionMessage() =
            "(lid:${waterfallLoaded.result.adLifecycle.lifecycleId}) Received showListener#onNetworkImpression - " +
                waterfallLoaded.result.describeNetwork()

        private fun clickedMessage() =
            "(lid:${waterfallLoaded.result.adLifecycle.lifecycleId}) Received showListener#onClicked"

        private fun showedMessage() =
            "(lid:${waterfallLoaded.result.adLifecycle.lifecycleId}) Received showListener#onShowed"

        private fun dismissedMessage() =
            "(lid:${waterfallLoaded.result.adLifecycle.lifecycleId}) Received showListener#onDismissed"

        private fun untrackedImpressionMessage(loadResult: WaterfallLoadResult, impressionId: String) =
            "${loadResult.describeNetwork()} tracked its impression $impressionId without an adNotifier"

        /**
         * Fallback used when there is no AdTracker to issue an impression id. It makes a random
         * UUID and logs a warning naming it.
         */
        private fun generateImpressionId(loadResult: WaterfallLoadResult): String {
            val impressionId = UUID.randomUUID().toString()

            adTypeLogger.log(Level.WARN) { untrackedImpressionMessage(loadResult, impressionId) }

            return impressionId
        }

        override fun onClicked() {
            log { clickedMessage() }
            adTracker?.trackClick()
            showListener?.onClicked()
        }

        override fun onNetworkImpression(info: AdapterImpressionInfo) {
            trackNetworkImpression(info)
        }

        override fun onNetworkImpression() {
            trackNetworkImpression(null)
        }

        /**
         * The network-impression toggle, keyed by network name with null as empty, picks the
         * tracking path: enabled tracks here, disabled tracks in onShowed.
         */
        private fun trackNetworkImpression(impressionInfo: AdapterImpressionInfo?) {
            log { impressionMessage() }
            if (XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled(waterfallLoaded.result.networkName.orEmpty())) {
                trackImpression(loadResult = waterfallLoaded.result, impressionInfo = impressionInfo)
            }
        }

        /**
         * The app hears onShowed before screenshot detection starts.
         */
        override fun onShowed() {
            log { showedMessage() }
            showListener?.onShowed()
            screenshotDetector?.start(
                waterfallLoaded.result.placementId,
                adType,
                waterfallLoaded.result,
            )
            // When the network's own impression callbacks are not trusted, showing the ad is what
            // counts as the impression.
            if (!XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled(
                    waterfallLoaded.result.networkName.orEmpty(),
                )
            ) {
                trackImpression(loadResult = waterfallLoaded.result, impressionInfo = null)
            }
        }

        /**
         * Maps the adapter error to the public ShowError, then tracks and logs it and tells the
         * app. It then stops screenshot detection, tells the provider the placement closed and
         * releases everything.
         */
        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            transitionTo(RewardedState.FailedToShow) {
                val error = when (adapterShowError) {
                    is AdapterShowError.ShowFailed ->
                        ShowError.ShowFailed(
                            adapterCode = adapterShowError.adapterCode,
                            errorName = adapterShowError.errorName,
                        )
                }

                adTracker?.setShowFailed(error)
                logShowFailure(error, waterfallLoaded.result)
                showListener?.onFailedToShow(error)
                screenshotDetector?.stop()
                adProviderService.onPlacementClosed(waterfallLoaded.result.placementId)
                release()
            }
        }

        /**
         * With a close-delay controller, that controller decides when handleDismissed runs, given
         * the task definition. Without one, the dismissal is handled at once.
         */
        override fun onDismissed() {
            closeDelayController
                ?.onDismissed(
                    waterfallLoaded.result.rewardedTaskDefinition,
                    { handleDismissed() },
                )
                ?: handleDismissed()
        }

        private fun handleDismissed() {
            log { dismissedMessage() }
            // The lifecycle and dismiss tracking come before the app's onDismissed, then detection
            // stops and the provider is told the placement closed.
            transitionTo(RewardedState.Dismissed) {
                adTracker?.run {
                    notifyDismissedLifecycle()
                    trackDismiss()
                }

                showListener?.onDismissed()
                screenshotDetector?.stop()

                adProviderService.onPlacementClosed(waterfallLoaded.result.placementId)

                // Interstitials are fully released. Other types keep the loaded ad but detach the
                // load and show listeners from its first loadable, so later adapter callbacks stop
                // reaching this controller.
                if (adType == AdType.INTERSTITIAL) {
                    release()
                } else {
                    loadedAd?.waterfallResult?.firstLoadable?.loadListener = null
                    (loadedAd?.waterfallResult?.firstLoadable as? Showable)?.showListener = null
                }
            }
        }

        /**
         * Tells the close-delay controller the Impression task finished. The id comes from the
         * tracker, or is generated when there is none. Only non-null ImpressionData reaches
         * showListener.onImpression.
         */
        fun trackImpression(loadResult: WaterfallLoadResult, impressionInfo: AdapterImpressionInfo?) {
            closeDelayController?.onTaskFinished(RequestMatchStatus.Impression)
            val impressionId = adTracker?.trackImpression(impressionInfo)
                ?: generateImpressionId(loadResult)

            val impressionData = ImpressionData.from(
                impressionId,
                LoadResults.from(loadResult.withImpression(impressionInfo)),
                loadResult.placementId,
                adSpace,
            )
            warnMissingTracking(impressionData, loadResult)
            impressionData?.let { showListener?.onImpression(it) }
        }

        /**
         * The three checks are independent, so one impression can log up to three warnings.
         */
        private fun warnMissingTracking(data: ImpressionData?, loadResult: WaterfallLoadResult) {
            if (adTracker == null) {
                XMediatorLogger.warning(logTag) { noAdNotifierMessage(loadResult) }
            }
            if (data == null) {
                XMediatorLogger.warning(logTag) { noImpressionDataMessage(loadResult) }
            }
            if (showListener == null) {
                XMediatorLogger.warning(logTag) { noShowListenerMessage(loadResult) }
            }
        }

        /**
         * Each warning names the controller uuid, placement and ad space, so missing-tracking
         * reports can be traced to one ad instance.
         */
        private fun noShowListenerMessage(loadResult: WaterfallLoadResult): String =
            "($uuid) placementId: ${loadResult.placementId} adSpace: $adSpace " +
                "-- showListener is null"

        private fun noAdNotifierMessage(loadResult: WaterfallLoadResult): String =
            "($uuid) placementId: ${loadResult.placementId} adSpace: $adSpace " +
                "-- AdNotifier is null"

        private fun noImpressionDataMessage(loadResult: WaterfallLoadResult): String =
            "($uuid) placementId: ${loadResult.placementId} adSpace: $adSpace " +
                "-- impressionData is null"
    }
}
