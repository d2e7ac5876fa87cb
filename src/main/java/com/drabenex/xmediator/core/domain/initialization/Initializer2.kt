/*
 * Drives one SDK start-up. Local services are wired and started, an init request goes through the
 * repository, and a successful reply is written into the shared InitializationState object and
 * several services. Then every partner adapter is initialized concurrently. Work runs in
 * coroutines launched on this instance's main-dispatcher scope. A failed request ends as a single
 * InitResult.Error, while partner failures are carried as NetworkInitResult values. Several steps
 * are gated by XMediatorToggles flags, which are read each time a step runs.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.AdProviderStarter
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.fold
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterInitParams
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.MediationNetworkMapping
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsSync
import com.drabenex.xmediator.core.domain.initialization.utils.initialization
import com.drabenex.xmediator.core.domain.mediation.ConfigurableNetworkManager
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkCache
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseSyncer
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettings
import com.drabenex.xmediator.core.domain.tracking.TrackingEventHandler
import com.drabenex.xmediator.core.domain.tracking.TrackingFlushHandler
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallActions
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrTracker
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashTracker
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.ErrorReportSender
import com.drabenex.xmediator.core.infrastructure.errortracking.init.domain.ErrorTrackingConfig
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepository
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.infrastructure.repositories.NetworkMappingService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Every call to initialize launches a new coroutine on the same scope, and no state in this class
 * records whether a run has already started or finished.
 */
internal class Initializer2(
    val sessionManager: InitConfiguration,
    val coroutineDispatchers: CoroutineDispatchers,
    val initializationRequestFactory: Initializer,
    val mediationNetworkWrapperProvider: MediationNetworkCache,
    val initializationRepository: InitializationRepository,
    val application: Application,
    val activityWeakReference: WeakReference<Activity>,
    val timeProvider: TimeProvider2,
    val statsRepository: StatsRepository,
    val userPropertiesService: UserPropertiesService,
    val crashHandler: CrashTracker,
    val anrHandler: AnrTracker,
    val sendErrors: ErrorReportSender,
    val appLifecycleLogger: AppLifecycleLogger,
    val consentRepository: ConsentRepository,
    val remoteConfigRepository: CircuitBreakerState,
    val waterfallCache: WaterfallActions,
    val xIfaProvider: TrackingFlushHandler,
    val debuggingSuiteRepository: DebuggingSuiteRepository,
    val appDetails: AppDetails,
    val testDeviceSettingsRepository: TrackingEventHandler,
    val gestureDetector: GestureDetector,
    val dataStore: DataStore<Preferences>,
    val globalStatService: GlobalStatsReporter,
    val mediationNetworkMappingService: NetworkMappingService,
    val saveInitError: ErrorTrackingConfig,
    val adProviderStarter: AdProviderStarter,
    val segmentationSessionService: SessionStats,
    val settingsService: SettingsSync,
    val mediationAdapterUpdateService: ConfigurableNetworkManager,
    val purchaseEventRetrier: PurchaseSyncer,
) {

    /**
     * No Job is passed, so CoroutineScope adds a plain Job. An exception that escapes one launched
     * coroutine cancels this scope, and later launches on it do not run.
     */
    val coroutineScope = CoroutineScope(coroutineDispatchers.main)

    /**
     * Runs one initialization: local services, the init request, the reply applied, then each
     * partner pre-initialized. Results come only through the callbacks, on the main dispatcher:
     * the init result first, the mediation result once every partner has answered.
     */
    fun initialize(
        settings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        coroutineScope.launch {
            appLifecycleLogger.subscribeToLifecycleEvents()
            // The data store is handed to the consent repository before any consent from settings
            // is saved. When consentInformation or userProperties is null, that save or update is
            // skipped.
            consentRepository.setDataStore(dataStore)
            settings.consentInformation?.let { consentRepository.save(it) }
            settings.userProperties?.let { userPropertiesService.update(it) }
            debuggingSuiteRepository.setDataStore(dataStore)
            debuggingSuiteRepository.setAppDetails(appDetails)
            startErrorTracking()
            globalStatService.startTracking()
            segmentationSessionService.start()
            // start is called before reset. onInitialized is called later only when the reply
            // carries a segmentation configuration.
            segmentationSessionService.reset()

            // A null placementIds becomes an empty set, so the request factory always receives a
            // non-null set.
            val request = initializationRequestFactory(settings.placementIds ?: emptySet())
            // The request is recorded in the debugging suite before it is sent, so it is available
            // there even when the request fails.
            debuggingSuiteRepository.setInitializationRequest(request)
            // On success, the reply is applied before initCallback, so InitializationState is
            // filled when the caller hears of success. Partners start only after that callback.
            // With three partners, three async calls share one networkStartTime, and awaitAll
            // returns their results in partner order. mediationCallback and
            // adProviderStarter.start run only once all three are done. On error, the logger
            // starts in failed mode, the error is recorded, and initCallback receives it. No
            // partner is touched and mediationCallback is never invoked.
            requestInitialization(request).fold(
                onSuccess = { initData ->
                    applyInitData(settings, initData)
                    resetMediationNameMappingsCache(initData.mappings)
                    testDeviceSettingsRepository.trackInitialization(TestDeviceSettings(initData.isTestDevice))
                    XMediatorLogger.startWith(settings.test, settings.verbose, initData.loggersConfiguration)
                    initData.segmentationSessionConfiguration?.let { segmentationSessionService.onInitialized(it) }
                    logSdkInitSuccess()
                    initCallback(InitResult.Success(initData.sessionId))
                    startDebuggingSuite(initData)
                    purchaseEventRetrier.notifyUnconverted()

                    val networkStartTime = timeProvider.timestamp()
                    val networks = initData.partners
                        .map { partner -> async { preInitializeNetwork(partner, networkStartTime) } }
                        .awaitAll()
                    mediationCallback(MediationResult(networks))
                    adProviderStarter.start()
                },
                onError = { error ->
                    XMediatorLogger.startWithInitFailed()
                    debuggingSuiteRepository.setInitializationResult(error.error())
                    initCallback(error)
                },
            )
        }
    }

    suspend fun logSelectedNetwork() {
        // The selected network comes from the global DependencyContainer, not from a constructor
        // property. A null result means nothing is logged.
        val networkName: String? = DependencyContainer.getSelectedNetwork.execute()

        if (networkName != null) {
            XMediatorLogger.info(Category.debuggingSuite) { buildInAppTestingMessage(networkName) }
        }
    }

    /**
     * Any HttpError from the repository collapses into the same RequestFailed value, so callers
     * cannot tell causes apart. The error's message is kept only through saveInitError, and the
     * full error appears in the warning log.
     */
    suspend fun requestInitialization(initializationRequest: InitializationRequest): Either<InitResult.Error, InitResponse> {
        XMediatorLogger.debug(Category.initialization) { initResponseTag(initializationRequest) }

        return initializationRepository.initialize(initializationRequest).fold(
            onSuccess = { it.success() },
            onError = { error ->
                XMediatorLogger.warning(Category.initialization) {
                    initFailureTag(error)
                }
                saveInitError(message = error.message)
                InitResult.Error.RequestFailed.error()
            }

        )
    }

    suspend fun preInitializeNetwork(partner: Partner, networkStartTime: Long): NetworkInitResult {
        // The adapter is looked up or created by class name. Only when that succeeds does flatMap
        // call adapter.initialize, so either failure becomes the Either passed to
        // NetworkInitResult.create under the partner's name.
        val networkInitResult = mediationNetworkWrapperProvider
            .getOrCreateNetwork(partner.classname)
            .flatMap { adapter ->
                val adapterInitParams = AdapterInitParams(
                    partner.classname, partner.name, partner.params
                )
                adapter.initialize(adapterInitParams, application, activityWeakReference = activityWeakReference)
            }.let { initialize ->
                NetworkInitResult.create(partner.name, initialize)
            }

        // Only adapters that initialized successfully are registered by class name with the
        // network manager.
        if (networkInitResult is NetworkInitResult.Success) {
            mediationAdapterUpdateService.registerNetworkClass(partner.classname)
        }

        // The time is measured from the shared batch start, not from this partner's own start. If
        // the batch started at 1000 and this partner finished at 1350, the log shows 350 ms.
        XMediatorLogger.debug(Category.initialization) { initNetworkPreInitializedTag(networkInitResult, this, networkStartTime) }
        return networkInitResult
    }

    suspend fun logSdkInitSuccess() {
        // These lines go straight to android Log, so they do not depend on the XMediatorLogger
        // configuration. The second line prints whatever flushTrackingState returns.
        Log.i("[WeldeDor]", "X3M SDK initialization success.")
        Log.i("[WeldeDor]", "Xifa: ${xIfaProvider.flushTrackingState()}")
    }

    fun startErrorTracking() {
        // The toggle is read on each call. When it is set, the crash tracker is installed first,
        // then the ANR tracker, and then the report sender is invoked.
        if (XMediatorToggles.trackingErrorEnabled) {
            crashHandler.install()
            anrHandler.install()
            sendErrors()
        }
    }

    /**
     * Writes the reply into the global InitializationState object, so the last successful init
     * wins for every reader. Nullable parts of the reply leave their previous state values in
     * place.
     */
    suspend fun applyInitData(initSettings: InitSettings, initData: InitResponse) {
        InitializationState.initSettings = initSettings
        sessionManager.updateSessionBackgroundTime(initData.maxSessionBackgroundTime)
        InitializationState.appId = initData.sessionId
        InitializationState.timeouts = InitParams(
            initData.initTimeout,
            initData.auctionTimeout,
            initData.pacingSleepDuration
        )
        InitializationState.expiration = StatsParams(initData.stats.historyHours, initData.stats.maxHistoryHours)
        InitializationState.networks = initData.partners
        // One retry configuration sets both the init and the fallback policy. When it is absent,
        // both keep their earlier values.
        initData.retryLoadConfiguration?.let {
            InitializationState.initRetryPolicy = it
            InitializationState.fallbackRetryPolicy = it
        }
        InitializationState.pendingEntries = initData.abTests
        // syncStats runs after the history and max-history hours from this reply are stored.
        statsRepository.syncStats()

        remoteConfigRepository.save(initData.remoteConfig)

        // The economic area is passed to consent only when the reply has one. Otherwise the
        // repository is not told anything here.
        initData.economicArea?.let { consentRepository.setEconomicArea(it) }

        // Waterfall cache entries survive a new init unless this toggle is on.
        if (XMediatorToggles.isCleanWaterfallCacheEnabled) {
            waterfallCache.clean()
        }

        initData.instanceCachingConfig?.let { InitializationState.adCache = it }
        initData.adRepositoryConfig?.let { InitializationState.adProviderData = it }

        // trackingState changes only when the reply has an events config and batch notifications
        // are enabled. If either is missing, the earlier value stays.
        initData.eventsConfig?.let {
            if (XMediatorToggles.batchNotificationsEnabled) {
                InitializationState.trackingState = it
            }
        }
    }

    suspend fun startDebuggingSuite(initData: InitResponse) {
        // With the toggle off, a successful init is never recorded in the debugging suite, while
        // the error path in initialize records its result unconditionally.
        if (!XMediatorToggles.isDebuggerSuiteEnabled) return

        debuggingSuiteRepository.setInitializationResult(
            initData.success()
        )

        logSelectedNetwork()

        // trackSuspended is evaluated first. Shake detection starts only when it returns true and
        // the shake toggle is also on.
        if (testDeviceSettingsRepository.trackSuspended() && XMediatorToggles.isDebuggerSuiteShakeDetectionEnabled) {
            gestureDetector.start(activityWeakReference)
        }
    }

    /**
     * The parameter holds the reply's name mappings. Without the reset toggle, the new mappings
     * are cached on top of whatever the service already holds.
     */
    suspend fun resetMediationNameMappingsCache(initData: Map<String, MediationNetworkMapping>) {
        if (XMediatorToggles.resetMediationNameMappingsCache) {
            mediationNetworkMappingService.reset()
        }
        mediationNetworkMappingService.cacheMapping(initData)
    }

    companion object {
        private fun initResponseTag(initializationRequest: InitializationRequest) =
            "Init request: $initializationRequest"

        private fun initFailureTag(error: HttpError) =
            "Init failed with error: $error"

        /**
         * The elapsed time is computed when the message is built, using the instance's
         * timeProvider passed in as it.
         */
        private fun initNetworkPreInitializedTag(
            networkInitResult: NetworkInitResult,
            it: Initializer2,
            networkStartTime: Long
        ) = "Pre-initializing network: ${networkInitResult.name} -> ${it.timeProvider.timestamp() - networkStartTime} ms"

        private fun buildInAppTestingMessage(networkName: String) =
            "In-App testing enabled with network: $networkName"
    }
}
