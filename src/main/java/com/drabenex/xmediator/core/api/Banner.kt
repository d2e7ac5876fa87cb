/*
 * Drives one banner placement. A load passes through the state machine, runs on a main-thread
 * coroutine scope and asks the ad provider for a result. A success replaces the shown ad and
 * restarts the refresh timers. A no-fill or request failure notifies the listener and schedules a
 * backoff retry. The fields bannerAd, customProperties, retryDelayOverride and the three
 * countdowns are shared between loads, retries and timer callbacks. App and view visibility pause
 * and resume those countdowns, and destroy stops them all.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.adprovider.AdProvider
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdParams
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.EmptyCacheErrors
import com.drabenex.xmediator.core.domain.banner.AppVisibilityHolder
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AppVisibilityStatus
import com.drabenex.xmediator.core.domain.banner.AutoRefresh
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerContainer
import com.drabenex.xmediator.core.domain.banner.BannerHolder
import com.drabenex.xmediator.core.domain.banner.BannerViewport
import com.drabenex.xmediator.core.domain.banner.PausableCountdown
import com.drabenex.xmediator.core.domain.banner.VisibilityCountdown
import com.drabenex.xmediator.core.domain.banner.BannerVisibilityHandler
import com.drabenex.xmediator.core.domain.banner.banner
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionSessionFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionSessionFactory2
import com.drabenex.xmediator.core.domain.banner.impressiontracking.LoadResultViewable
import com.drabenex.xmediator.core.domain.banner.states.BannerStateMachine
import com.drabenex.xmediator.core.domain.banner.states.BannerAction
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.RetryPolicy
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.tracking.EventTracker2
import com.drabenex.xmediator.core.domain.tracking.RequestMatchStatus
import com.drabenex.xmediator.core.domain.tracking.TrackCachedInstanceJob
import com.drabenex.xmediator.core.domain.tracking.TrackingDependencies
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResults
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.LoadStopWatch
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.short
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.banner.BannerAd
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import java.util.UUID
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class Banner internal constructor(
    val placementId: String,
    internal val uuid: String,
    private val embeddableInflater: BannerHolder,
    autoRefreshTime: AutoRefresh,
    private val bannerLifecycleHandler: AppVisibilityHolder,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val retryLoadConfiguration: RetryPolicy,
    appVisibilityState: AppVisibilityState = AppVisibilityState(),
    private val adNotifierProvider: TrackingDependencies,
    private val adTypeLogger: AdTypeLogger,
    private val autoRefreshTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val autoLoadTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val impressionTrackerFactory: ImpressionSessionFactory2 = ImpressionSessionFactory(),
    private val notifierService: EventTracker2,
    private val loadPerceivedStopWatch: LoadStopWatch = LoadStopWatch(),
    private val adLifecycleFactory: AdLifecycleFactory,
    private val adProviderService: AdProvider,
) {
    /**
     * Holds the ad instance currently in use. replaceBannerAd swaps it and destroy clears it, so
     * it is null before the first fill and after destroy.
     */
    internal var bannerAd: BannerAd? = null
    var listener: Listener? = null
    /**
     * Set by resume and cleared by pause. deferAutorefreshUntilResumed uses it to decide whether
     * its action runs now or waits for the next resume.
     */
    private var isResumed = false
    /**
     * Runs at most once, on the next resume, and is then cleared.
     */
    private var pendingResumeAction: (() -> Unit)? = null
    var adSpace: String? = null
        set(value) {
            // Pushed to the current ad right away. internalLoad also adds it to the next request
            // as app_ad_space.
            bannerAd?.adSpace = value

            // store the new adspace to be used once the banner is finally loaded
            field = value
        }
    /**
     * Holds the next retry delay once backoff has grown. Null means the policy's initialDelay is
     * used.
     */
    private var retryDelayOverride: Int? = null
    /**
     * Cancelled at the start of each load, so only the latest request's result reaches
     * onLoadResult.
     */
    private var loadJob: Job? = null

    /**
     * Its completion gates when a newly loaded ad is swapped in; see scheduleAdView.
     */
    private var autoRefreshTimer: VisibilityCountdown? = null
    /**
     * On completion it starts the next automatic load.
     */
    private var autoLoadTimer: VisibilityCountdown? = null

    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        XMediatorLogger.error(Category.banner) { "Banner exception caught: $exception" }
    }

    /**
     * Receives onLoadAlreadyUsed, which logs a warning and reports LoadError.AlreadyUsed. Every
     * transition below runs its block through next(...).
     */
    private val stateMachine = BannerStateMachine(::onLoadAlreadyUsed)

    // Load results and the refresh timers attach the ad's view, so they run on the main thread.
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.main + coroutineExceptionHandler)

    private var customProperties = CustomProperties()

    /**
     * Adding scope.coroutineContext on the right replaces the fresh SupervisorJob with the scope's
     * own Job, so this timer's work is tied to scope and ends with scope.cancel().
     */
    private val retryTimer = PausableCountdown(SupervisorJob() + scope.coroutineContext + coroutineExceptionHandler, "Retry", uuid)

    init {
        // Starts following app visibility before anything else, so a retry scheduled in the
        // background waits until the app returns to the foreground.
        appVisibilityState.setRetryTimerBehaviourForAppVisibility()
        adTypeLogger.log(Level.INFO) { createdMessage(placementId) }
        // Passes this banner to the visibility handler, which runs on scope and therefore stops
        // when destroy cancels scope.
        BannerVisibilityHandler(bannerLifecycleHandler, this).start(scope)
        notifierService.saveEvent(
            uuid,
            null,
            ViewerEvent.Type.Created,
            notifierService.eventPayloadFactory.build(),
        )
    }

    private fun AppVisibilityState.setRetryTimerBehaviourForAppVisibility() = visibilityFlow.onEach {
        when (it) {
            // Only Foreground lets the retry countdown run; every other status pauses it.
            AppVisibilityStatus.Foreground -> retryTimer.resume()
            else -> retryTimer.pause()
        }
    }.launchIn(scope)

    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        // With this toggle on, a manual load forces the running auto-refresh countdown to finish,
        // so the new ad need not wait out the remaining display time. This happens immediately if
        // resumed, otherwise on the next resume.
        if (XMediatorToggles.isBannerManualLoadForceAutorefreshEnabled) {
            deferAutorefreshUntilResumed()
        }

        internalLoad(isRetry = false, customProperties = customProperties, isManual = true)
    }

    /**
     * Shared by manual loads, backoff retries and the auto-load timer; isRetry and isManual affect
     * only logging and the backoff reset.
     */
    private fun internalLoad(isRetry: Boolean, customProperties: CustomProperties, isManual: Boolean) {
        logLoadCall(isManual, isRetry)
        stateMachine.stateMachine.next(BannerAction.Load) {
            loadPerceivedStopWatch.createAndStart()
            // The previous load is cancelled and the retry and auto-load timers are stopped. This
            // prevents a second load from being started by a timer firing while this one is in
            // flight.
            loadJob?.cancel()
            retryTimer.stop()
            autoLoadTimer?.stop()

            // A retry keeps the grown delay; any other load starts backoff over from initialDelay.
            if (!isRetry) retryDelayOverride = null
            // Stored without app_ad_space, so retries and auto-loads reuse the caller's properties
            // while picking up whatever adSpace is current at that time.
            this.customProperties = customProperties

            // Example: with adSpace "home" and properties {a=1}, the request carries {a=1,
            // app_ad_space=home}. With adSpace null, the properties pass through unchanged.
            val properties = adSpace?.let { space ->
                CustomProperties(customProperties.all + ("app_ad_space" to space))
            } ?: customProperties
            loadJob = scope.launch {
                // Each load gets a new lifecycle id, which tags the Loading event.
                val lifecycleId = adLifecycleFactory.create(placementId).lifecycleId
                notifierService.saveEvent(
                    uuid,
                    lifecycleId,
                    ViewerEvent.Type.Loading,
                    notifierService.eventPayloadFactory.build(),
                )
                val result = resolveAdProvider(properties)
                // Runs on the main dispatcher because onLoadResult may attach the ad's view.
                onLoadResult(result)
            }
        }
    }

    private suspend fun resolveAdProvider(customProperties: CustomProperties) =
        adProviderService.loadAd(AdParams(placementId, customProperties))

    private fun scheduleRetry() {
        // Only EnabledRetry schedules anything; any other policy, including DisabledRetry, ends
        // the attempt with no retry.
        when (val policy = retryLoadConfiguration) {
            is RetryPolicy.EnabledRetry -> {
                val delay = retryDelayOverride ?: policy.initialDelay
                retryTimer.schedule(delay.toLong()) {
                    // Example: with initialDelay 2, multiplier 2 and maxDelay 10, successive
                    // retries wait 2, 4, 8, then min(16, 10) = 10, and stay at 10. The product is
                    // truncated by toInt before the cap is applied.
                    retryDelayOverride = min((delay * policy.multiplier).toInt(), policy.maxDelay)
                    internalLoad(isRetry = true, customProperties = customProperties, isManual = false)
                }
            }
            else -> Unit
        }
    }

    /**
     * Swaps in a new instance with isAutorefresh = true. It applies no new view, passes no shown
     * timestamp and does not restart the refresh timers.
     */
    internal fun refreshBannerByNetwork(adapter: BannerAdapter, loadResult: LoadResult2) {
        replaceBannerAd(adapter = adapter, loadResult = loadResult, isAutorefresh = true)
    }

    /**
     * Pauses only the two visibility countdowns; the retry timer follows app visibility separately
     * through setRetryTimerBehaviourForAppVisibility.
     */
    internal fun pause() {
        adTypeLogger.log(Level.INFO) { hiddenPauseMessage() }
        isResumed = false
        autoLoadTimer?.pause()
        autoRefreshTimer?.pause()
    }

    internal fun resume() {
        adTypeLogger.log(Level.INFO) { visibleResumeMessage() }

        isResumed = true
        // The pending action runs before the timers resume, so a deferred auto-refresh completion
        // happens first.
        pendingResumeAction?.invoke()
        pendingResumeAction = null

        autoLoadTimer?.resume()
        autoRefreshTimer?.resume()
    }

    /**
     * scope is cancelled first, which ends the load job, the retry timer and the visibility
     * handler. The refresh and auto-load countdowns use their own SupervisorJob, so they are
     * stopped explicitly. The current ad is destroyed last.
     */
    fun destroy() {
        adTypeLogger.log(Level.INFO) { alreadyUsedMessageDestroy() }
        stateMachine.stateMachine.next(BannerAction.Destroy) {
            scope.cancel()

            embeddableInflater.destroy()

            retryTimer.stop()
            autoRefreshTimer?.stop()
            autoLoadTimer?.stop()

            notifierService.saveEvent(
                uuid,
                null,
                ViewerEvent.Type.Destroyed,
                notifierService.eventPayloadFactory.build(),
            )
            bannerAd?.destroy()
            bannerAd = null
        }
    }

    val view: View
        get() = checkNotNull(embeddableInflater.view) { "Failed to get Banner view. Banner is already destroyed." }

    val isReady: Boolean
        get() = bannerAd?.isReady ?: false

    internal val currentState: StateMachine.State<BannerAction>
        get() = stateMachine.stateMachine.currentState

    internal val viewable: BannerViewport?
        get() = embeddableInflater.getBannerView()

    private fun onLoadResult(loadResult: Either<WaterfallFailure, LoadableResult>) {
        // Only NoFill and RequestError notify the listener and schedule a retry. Any other
        // WaterfallFailure ends here with neither.
        when (loadResult) {
            is Either.Success -> onLoadedResult(loadResult.value)
            is Either.Error -> {
                when (val error = loadResult.error) {
                    is WaterfallFailure.NoFill -> {
                        onNoFill(error)
                        scheduleRetry()
                    }
                    is WaterfallFailure.RequestError -> {
                        onRequestFailed(error)
                        scheduleRetry()
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun onLoadedResult(result: LoadableResult) {
        val bannerAdapter = adapterFromResult(result)
        // A present adapter view leads to display. A missing view becomes a failure whose handling
        // depends on adRepositoryBannerEmptyCache.
        bannerAdapter.view?.let { adView ->
            onAdLoaded(result.result, bannerAdapter, adView)
        } ?: run {
            // With the toggle on, the missing view is tracked as an impression error on the cached
            // instance and a retry is scheduled, but the listener is not called.
            if (XMediatorToggles.adRepositoryBannerEmptyCache) {
                adTypeLogger.log(Level.INFO) { adapterMessage(bannerAdapter) }

                stateMachine.stateMachine.next(BannerAction.NotifyLoadFailed) {
                    // Reports an impression error for the cached instance that has no view
                    val resultProvider: ResultInfo = LoadResultViewable(result.result)
                    val eventTracker = adNotifierProvider.notifierService
                    val showError = EmptyCacheErrors.showFailed
                    val cachedLoadResult = resultProvider.result.withImpression(null)
                    // Zero timestamp and session id, carrying EmptyCacheErrors.showFailed as the
                    // error.
                    val impressionError = FullscreenAd(0L, error = showError, sessionId = 0L)
                    // The same impression error is recorded twice: once through a launched
                    // tracking job and once as a fullscreen event.
                    eventTracker.launchTracking(
                        RequestMatchStatus.ImpressionError,
                        TrackCachedInstanceJob(eventTracker, cachedLoadResult, impressionError, null, null),
                    )
                    eventTracker.trackFullscreenEvent(RequestMatchStatus.ImpressionError, cachedLoadResult, impressionError)

                    scheduleRetry()
                }
            } else {
                adTypeLogger.log(Level.ERROR) { nonBannerAdapterMessage(bannerAdapter) }

                // With the toggle off, the listener sees RequestFailed with
                // HttpError.Unexpected("null_view") before the retry is scheduled.
                onRequestFailed(WaterfallFailure.RequestError(HttpError.Unexpected("null_view")))

                scheduleRetry()
            }
        }
    }

    private fun onLoadAlreadyUsed() {
        adTypeLogger.log(Level.WARN) { alreadyUsedMessage() }
        listener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    private fun onAdLoaded(
        loadResult: LoadResult2,
        bannerAdapter: BannerAdapter,
        adLayout: View,
    ) {
        adTypeLogger.log(Level.INFO) { loadedResultMessage(loadResult) }

        adTypeLogger.log(Level.DEBUG) { loadedMessage(loadResult) }
        scheduleAdView(loadResult, bannerAdapter, adLayout)
    }

    private fun logLoadCall(isManual: Boolean, isRetry: Boolean) {
        // Example: a manual first load logs "Called Banner#load() manually". A backoff retry logs
        // "Called Banner#load() automatically (retry fired)".
        val trigger = if (isManual) Manually else Automatically
        val retryTag = if (isRetry) " (retry fired)" else ""

        adTypeLogger.log(Level.INFO) { loadCalledMessage(trigger, retryTag) }
    }

    private fun deferAutorefreshUntilResumed() {
        // Marks the auto-refresh countdown finished, fires its onFinished (possibly a pending show
        // from scheduleAdView), then stops it. A later call replaces an earlier pending action.
        val action: () -> Unit = {
            autoRefreshTimer?.let { timer ->
                timer.finished = true
                timer.onFinished?.invoke()
                timer.stop()
            }
        }
        pendingResumeAction = action
        if (isResumed) {
            action()
            pendingResumeAction = null
        }
    }

    // Shows the new ad once the running auto-refresh timer has finished
    private fun scheduleAdView(loadResult: LoadResult2, bannerAdapter: BannerAdapter, adLayout: View) {
        // Measures from the createAndStart in internalLoad to this result, so the time excludes
        // any wait for the auto-refresh countdown.
        val adShownTimeStamp = loadPerceivedStopWatch.stopAndGetTime().millis
        val showAction: () -> Unit = { onFill(loadResult, bannerAdapter, adLayout, adShownTimeStamp) }
        val timer = autoRefreshTimer
        // With no countdown yet, as on the first fill, the ad shows at once.
        if (timer == null) {
            showAction()
        } else {
            // A finished countdown shows the ad immediately; otherwise it runs when the countdown
            // ends.
            if (timer.finished) showAction()
            timer.onFinished = showAction
        }
    }

    private fun onFill(loadResult: LoadResult2, bannerAdapter: BannerAdapter, adLayout: View, adShownTimeStamp: Long) {
        // Display and timer restart happen only inside the NotifyLoaded transition.
        stateMachine.stateMachine.next(BannerAction.NotifyLoaded) {
            adTypeLogger.log(Level.INFO) { refreshViewMessage(loadResult) }
            showAdView(loadResult, bannerAdapter, adLayout, adShownTimeStamp)
            restartRefreshTimers(loadResult)
        }
    }

    private fun showAdView(loadResult: LoadResult2, bannerAdapter: BannerAdapter, adLayout: View, adShownTimeStamp: Long) {
        replaceBannerAd(
            adapter = bannerAdapter,
            loadResult = loadResult,
            adShownTimeStamp = adShownTimeStamp,
            onInstanceReady = { applyView(adLayout) },
        )
    }

    internal fun restartRefreshTimers(loadResult: LoadResult2) {
        // Returns without scheduling either timer when network configuration is off and the toggle
        // reports that this network's SDK auto-refreshes. A null network name is checked as an
        // empty string.
        if (!XMediatorToggles.isNetworkAutorefreshConfigurationEnabled &&
            XMediatorToggles.autorefreshNetworkSdkEnabled(loadResult.networkName.orEmpty())) return
        when (val config = loadResult.adConfiguration.autoRefresh) {
            is AutoRefresh.Enabled -> {
                // The auto-load countdown starts the next load after config.autoLoadTime of
                // visible time. The auto-refresh countdown, scheduled below, only stops itself,
                // which releases any ad waiting in scheduleAdView.
                autoLoadTimer = autoLoadTimerFactory.create(
                    SupervisorJob() + coroutineDispatchers.main + coroutineExceptionHandler,
                    "NewAutoload",
                    uuid,
                    viewable!!.beingShownFlow,
                )
                autoLoadTimer?.let {
                    val reload: () -> Unit = {
                        internalLoad(isRetry = false, customProperties = customProperties, isManual = false)
                    }
                    if (it.finished) reload()
                    it.onFinished = reload
                }
                autoLoadTimer?.schedule(config.autoLoadTime)

                // The old auto-refresh countdown is stopped before being replaced, so its
                // onFinished cannot fire later.
                autoRefreshTimer?.stop()
                autoRefreshTimer = autoRefreshTimerFactory.create(
                    SupervisorJob() + coroutineDispatchers.main + coroutineExceptionHandler,
                    "NewAutorefresh",
                    uuid,
                    viewable!!.beingShownFlow,
                )
                autoRefreshTimer?.let {
                    if (it.finished) cancelAutorefreshTimer()
                    it.onFinished = this@Banner::cancelAutorefreshTimer
                }
                autoRefreshTimer?.schedule(config.autoRefreshTime)
            }
            else -> Unit
        }
    }

    private fun cancelAutorefreshTimer() {
        autoRefreshTimer?.stop()
    }

    private fun applyView(adLayout: View) {
        embeddableInflater.setContent(adLayout)
        // Only logs when the banner view is not on screen; the content is set either way.
        if (!view.isShown) adTypeLogger.log(Level.DEBUG) { loadedNotShownMessage() }
    }

    private fun replaceBannerAd(
        adapter: BannerAdapter,
        loadResult: LoadResult2,
        adShownTimeStamp: Long? = null,
        isAutorefresh: Boolean = false,
        onInstanceReady: (() -> Unit)? = null,
    ) {
        // The old instance is destroyed before the new one is built, passing isAutorefresh so it
        // knows whether a network refresh replaced it.
        bannerAd?.destroy(isAutorefresh)
        bannerAd = BannerAd(
            banner = this,
            adapter = adapter,
            viewable = viewable,
            loadResult = loadResult,
            adTypeLogger = adTypeLogger,
            adNotifierProvider = adNotifierProvider,
            notifierService = notifierService,
            impressionTrackerFactory = impressionTrackerFactory,
            adLifecycleFactory = adLifecycleFactory,
        )
        // The view is set before start, so the new instance begins tracking with its layout
        // already in place.
        onInstanceReady?.invoke()
        bannerAd?.start(adShownTimeStamp)
    }

    private fun onNoFill(loadResult: WaterfallFailure.NoFill) {
        adTypeLogger.log(Level.INFO) { noFillMessage() }
        adTypeLogger.log(Level.DEBUG) { noFillResultMessage(loadResult) }

        stateMachine.stateMachine.next(BannerAction.NotifyLoadFailed) {
            // The listener receives the waterfall's results, converted by LoadResults.from.
            listener?.onFailedToLoad(LoadError.NoFill, LoadResults.from(loadResult.loadResult))
        }
    }

    private fun onRequestFailed(loadResult: WaterfallFailure.RequestError) {
        adTypeLogger.log(Level.INFO) { requestFailedResultMessage(loadResult) }

        stateMachine.stateMachine.next(BannerAction.NotifyLoadFailed) {
            // Request failures pass no load results, only the HTTP error.
            listener?.onFailedToLoad(LoadError.RequestFailed(loadResult.httpError), null)
        }
    }

    private fun adapterFromResult(result: LoadableResult): BannerAdapter {
        adTypeLogger.log(Level.DEBUG) { adapterFromResultMessage() }

        // An unchecked cast that throws ClassCastException if the second loadable is not a
        // BannerAdapter.
        return result.secondLoadable as BannerAdapter
    }

    interface Listener : LoadListener, ShowListener {
        /**
         * The show callbacks get empty defaults here, so a banner listener needs to implement only
         * the load side.
         */
        override fun onDismissed() {}

        override fun onFailedToShow(showError: ShowError) {}

        fun onNetworkImpression(loadResult: LoadResult) {}

        override fun onShowed() {}
    }

    /**
     * The private constructor limits sizes to the three objects below, each a fixed width and
     * height pair.
     */
    sealed class Size private constructor(
        val width: Int,
        val height: Int,
    ) {
        object Phone : Size(width = 320, height = 50)

        object Tablet : Size(width = 728, height = 90)

        object Mrec : Size(width = 300, height = 250)
    }

    companion object {
        /**
         * Trigger words inserted into the load log line by logLoadCall.
         */
        private const val Manually = "manually"
        private const val Automatically = "automatically"

        /**
         * Create a [Banner] that can load, show and destroy a banner ad
         * @param [placementId] valid placement ID.
         */
        @JvmStatic
        fun create(placementId: String, size: Size): Banner {
            // Throws before anything is built, so nothing is created or registered when
            // initialization is missing.
            if (!DependencyContainer.isInitialized()) {
                throw IllegalStateException(
                    "XMediator has not been initialized yet. " +
                        "Make sure to call XMediator.initialize()",
                )
            }

            // This short id is reused as the banner's uuid, the logger tag and the event tracker
            // key.
            val id = UUID.randomUUID().short()
            val adTypeLogger = AdTypeLogger(AdType.BANNER.longName, id)

            val notifierService = DependencyContainer.createEventTracker(placementId, AdType.BANNER, id)

            val retryPolicy: RetryPolicy =
                if (XMediatorToggles.bannerExponentialBackoffDisabled) {
                    RetryPolicy.DisabledRetry.INSTANCE
                } else {
                    InitializationState.initRetryPolicy
                }
            return Banner(
                placementId = placementId,
                uuid = id,
                embeddableInflater = BannerContainer(DependencyContainer.requireApplication(), size),
                autoRefreshTime = AutoRefresh.default,
                bannerLifecycleHandler = AppVisibilityHolder(),
                coroutineDispatchers = DependencyContainer.coroutineDispatchers,
                retryLoadConfiguration = retryPolicy,
                adNotifierProvider = TrackingDependencies(
                    notifierService,
                    DependencyContainer.selectTimeProvider(),
                    DependencyContainer.trackingService,
                ),
                adTypeLogger = adTypeLogger,
                notifierService = notifierService,
                adLifecycleFactory = DependencyContainer.adLifecycleFactory,
                adProviderService =
                DependencyContainer.adProvider.createAdProvider(
                    adCacheType = AdTarget.BannerTarget(size),
                    placementId = placementId,
                ),
            )
        }

        /**
         * The activity, test and verbose arguments are ignored; only placementId and size are
         * used.
         */
        @Deprecated("Use create(placementId) instead.", ReplaceWith("create(placementId)"))
        @JvmStatic
        @JvmOverloads
        fun create(
            activity: Activity,
            placementId: String,
            size: Size,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Banner = create(placementId, size)

        private fun createdMessage(placementId: String) = "Banner created for waterfall: $placementId"

        private fun alreadyUsedMessage() = "Cannot perform load. Banner already used."

        private fun alreadyUsedMessageDestroy() = "Called Banner#destroy()"

        private fun noFillMessage() = "Banner No Fill"

        private fun nonBannerAdapterMessage(adapter: Any?) = "Adapter: $adapter  is not a BannerAdapter, or its bannerView is null"

        private fun noFillResultMessage(noFillResult: WaterfallFailure.NoFill) = "Banner No Fill - Result: ${noFillResult.loadResult}"

        private fun requestFailedResultMessage(requestFailed: WaterfallFailure.RequestError) =
            "Banner Request Failed - Http error: ${requestFailed.httpError.message}"

        private fun loadCalledMessage(trigger: String, retryTag: String) = "Called Banner#load() $trigger$retryTag"

        private fun loadedResultMessage(loadResult: LoadResult2) =
            "(lid:${loadResult.adLifecycle.lifecycleId}) Banner Loaded - ${loadResult.describeNetwork()}"

        private fun loadedMessage(loadResult: LoadResult2) = "Banner Loaded - Result: $loadResult"

        private fun refreshViewMessage(loadResult: LoadResult2) = "(lid:${loadResult.adLifecycle.lifecycleId}) Refresh banner view"

        private fun adapterFromResultMessage() = "Consuming BannerAdapter"

        private fun hiddenPauseMessage() = "Banner view hidden. Pausing banner."

        private fun visibleResumeMessage() = "Banner view visible. Resuming banner."

        private fun loadedNotShownMessage() = "Banner loaded but view is not shown."

        private fun adapterMessage(adapter: Any?) = "Adapter: $adapter  is not a BannerAdapter, or its bannerView is null"
    }
}

/**
 * Checks if the network callback should be used based on the viewability configuration.
 * Otherwise, use the callback only if the toggle is enabled for the network.
 */
internal fun LoadResult2.useNetworkCallback(): Boolean {
    // The viewability configuration wins when it asks for the network callback. Otherwise a
    // per-network toggle decides, keyed by an empty name when networkName is null.
    return viewabilityConfiguration?.useNetworkCallback == true ||
        XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(adapter = networkName.orEmpty())
}
