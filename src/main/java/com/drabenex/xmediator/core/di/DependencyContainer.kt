/*
 * Holds the SDK's process-wide object graph as one singleton: most services are built lazily on
 * first read and then shared, and they are wired together by plain property references, so
 * declaration order does not matter but the order of first access does. `initialize` must run
 * before anything that needs the application, the app key or the shared OkHttp client;
 * `initializeLocalServices` then sets up the local database, stats storage and adapter versions.
 * Several implementations are picked once, on first access, from `XMediatorToggles` and stored
 * state, and that choice then stays for the life of the process. The functions at the end build
 * fresh per-call objects (initializer, full-screen controller, waterfall loader, prebid actions,
 * event tracker) from these shared services plus per-ad identifiers.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity
import android.app.Application
import androidx.room.Room
import com.drabenex.xmediator.consent.ConsentResolver
import com.drabenex.xmediator.consent.EnrichedConsentProvider
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.adprovider.AdProviderFactory
import com.drabenex.xmediator.core.domain.adprovider.AdProviderStarter
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdCacheServiceFactory
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepository2
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryDependencies
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryInitializer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryServiceFactory
import com.drabenex.xmediator.core.domain.adprovider.adrepository.PlacementChecker
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toAdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.BannerRequestContext
import com.drabenex.xmediator.core.domain.adprovider.manual.ManualAdLoaderFactory
import com.drabenex.xmediator.core.domain.adprovider.manual.ManualAdProviderDependencies
import com.drabenex.xmediator.core.domain.adprovider.waterfall.AdLoadingContext
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.cache.InstanceCacheFactory
import com.drabenex.xmediator.core.domain.cmp.CmpService
import com.drabenex.xmediator.core.domain.consent.ConsentLoader
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.consent.DataStoreConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.SystemClock
import com.drabenex.xmediator.core.domain.core.TimeMeasurementProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdController
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdLoader
import com.drabenex.xmediator.core.domain.initialization.CircuitBreakerState
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.Initializer
import com.drabenex.xmediator.core.domain.initialization.Initializer2
import com.drabenex.xmediator.core.domain.initialization.Initializer3
import com.drabenex.xmediator.core.domain.initialization.XMediatorInitializer
import com.drabenex.xmediator.core.domain.initialization.XMediatorInitializer2
import com.drabenex.xmediator.core.domain.initialization.session.SessionFactory
import com.drabenex.xmediator.core.domain.initialization.settings.NoOpSettingsSync
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsApi
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsRepository
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsSync
import com.drabenex.xmediator.core.domain.mediation.ConfigurableNetworkManager
import com.drabenex.xmediator.core.domain.mediation.MediationDependencies
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkCache
import com.drabenex.xmediator.core.domain.prebid.ClientPrebidBidder
import com.drabenex.xmediator.core.domain.prebid.ServerPrebidBidder
import com.drabenex.xmediator.core.domain.segmentation.purchases.DisabledPurchaseSegmentation
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseReportFactory
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseSegmentation
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseTracker
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseNotifier as PurchaseReporter
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.api.PurchaseNotifier
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.api.PurchaseNotifierApi
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.NoOpSessionStats
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationService
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationStatsRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationStatsStore
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.datastore.DataStoreSegmentationStatsRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.RoomSessionStatsRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.drabenex.xmediator.core.domain.segmentation.stats.util.UpdaterExecutor
import com.drabenex.xmediator.core.domain.stats.LocalStatsStorage
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.AdRepositoryReporter
import com.drabenex.xmediator.core.domain.tracking.TrackingDependencies
import com.drabenex.xmediator.core.domain.tracking.AdsEventsTracker
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.EventFilter
import com.drabenex.xmediator.core.domain.tracking.EventTracker2
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.tracking.ListEventFilter
import com.drabenex.xmediator.core.domain.tracking.NoOpEventFilter
import com.drabenex.xmediator.core.domain.tracking.NotificationPayloadCreator
import com.drabenex.xmediator.core.domain.tracking.TrackingEventHandler
import com.drabenex.xmediator.core.domain.tracking.TrackingFlushHandler
import com.drabenex.xmediator.core.domain.tracking.batch.BatchEventHandler
import com.drabenex.xmediator.core.domain.tracking.batch.BatchRequestFactory
import com.drabenex.xmediator.core.domain.tracking.batch.BatchSender
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRequestRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterCreationParams
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallActions
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.PrebidActionSet
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.RequestProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstancesRepositoryImpl
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCacheStore
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.NeverConfigurationCacheService
import com.drabenex.xmediator.core.infrastructure.api.EventsApi
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.api.WaterfallFetcher
import com.drabenex.xmediator.core.infrastructure.api.cache.CachingWaterfallApi
import com.drabenex.xmediator.core.infrastructure.api.cache.WaterfallCache
import com.drabenex.xmediator.core.infrastructure.api.interceptors.ErrorLoggingInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.HeadersInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.InterceptorRegistry
import com.drabenex.xmediator.core.infrastructure.api.interceptors.PacingInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.RequestCompressionInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostPinger
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostStatusMonitor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostSwitchInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostSwitcher
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostsRepository
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.NoOpHostSwitchInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.PingApi
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreCircuitBreakerState
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreWaterfallActions
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrTracker
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action.AnrReporter
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorReportRequestFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.NetworkSdkRegistry
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashTracker
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.SaveCrash
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashReportRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.ErrorReportSender
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportApi
import com.drabenex.xmediator.core.infrastructure.errortracking.init.domain.ErrorTrackingConfig
import com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure.NativeCrashReporter
import com.drabenex.xmediator.core.infrastructure.providers.AdapterLoader
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.infrastructure.providers.ConsentTrackingProvider
import com.drabenex.xmediator.core.infrastructure.providers.DeviceInfoCollector
import com.drabenex.xmediator.core.infrastructure.providers.DeviceRequestInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.PreferencesTestDeviceStore
import com.drabenex.xmediator.core.infrastructure.providers.PreferencesXifaStore
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.repositories.BatchEventsRepository
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepository
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.infrastructure.repositories.MediationMappingsRepository
import com.drabenex.xmediator.core.infrastructure.repositories.NetworkMappingService
import com.drabenex.xmediator.core.infrastructure.repositories.PrebidPartnerStore
import com.drabenex.xmediator.core.infrastructure.repositories.SavedNameStore
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallRepository
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.LoadStopWatch
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getEpochHoursFromNow
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.service.LoggersFactory
import com.drabenex.xmediator.core.utils.short
import com.google.gson.Gson
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure.HybridABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteRepositoryDefault
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryImagesRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryMediationRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OkHttpImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OneShakeDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.HeliumAdaptersNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.MetaViaAdMobNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.NetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionAdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure.DefaultTestingToolsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure.X3MInMemoryNetworkRepository
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.ref.WeakReference
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID

/**
 * Kotlin builds this object on first touch, which also creates the eagerly assigned fields. Each
 * `by lazy` property uses the default synchronized mode: it is computed once, under a lock, and
 * then cached. If an initializer throws, nothing is cached and the next read runs it again. A lazy
 * block that reads its own property, directly or through a chain, on the same thread recurses
 * until the stack overflows.
 */
internal object DependencyContainer {
    /**
     * Set only by `initialize`. Code here reads it through `requireApplication`, so every lazy
     * that needs a Context fails until `initialize` has run.
     */
    var application: Application? = null
    /**
     * Read by `coreConfig` and `HeadersInterceptor` on their first build; reading it before
     * `initialize` throws `UninitializedPropertyAccessException`. `isInitialized` checks this
     * property and no other.
     */
    lateinit var appKey: String
    /**
     * Copied into `coreConfig` when that is first built, so a later assignment does not reach an
     * `AppDetails` that already exists.
     */
    var clientVersion: String? = null
    /**
     * Built in `initialize`. Every Retrofit instance in this object uses this one client, so its
     * interceptors and cookie jar apply to all of their calls.
     */
    lateinit var okHttpClient: OkHttpClient
    /**
     * Nothing in this object assigns it, yet `createPrebidAction` reads it. It must therefore be
     * set from outside before that call, or the read throws.
     */
    lateinit var activityProvider: ToggleableActivityProvider
    /**
     * Created eagerly, so it exists before `initialize`. `initializeLocalServices` fills it when
     * the adapter-versions toggle is on, and `coreConfig` and the two reflection mappers read from
     * it.
     */
    val adapterVersionsProvider: AdapterVersionsProvider = AdapterVersionsProvider()
    /**
     * Uses its own new `OkHttpClient()` rather than `okHttpClient`, so image downloads skip the
     * registry interceptors and cookie jar and do not depend on `initialize`.
     */
    val imageDownloader: OkHttpImageDownloader by lazy {
        OkHttpImageDownloader(
            OkHttpClient(), InMemoryImagesRepository
        )
    }
    val cmpService: CmpService by lazy {
        CmpService(
            consentRepository
        )
    }
    /**
     * A single factory instance that every `AdLoadingContext` built by `createWaterfallLoader`
     * receives, so all waterfall loaders share it.
     */
    val cache: InstanceCacheFactory = InstanceCacheFactory()

    /**
     * One network manager shared by `userProperties`, every waterfall loader and the initializer.
     */
    val mediationState: ConfigurableNetworkManager by lazy {
        ConfigurableNetworkManager()
    }

    val userProperties: UserPropertiesService by lazy {
        UserPropertiesService(
            mediationState
        )
    }
    /**
     * The stored consent source. `cmpService` and `consentService` both wrap this same instance.
     */
    val consentRepository: ConsentRepository by lazy { DataStoreConsentRepository() }
    /**
     * Needs the application, so its first read throws until `initialize` has run.
     */
    val consentManager: ConsentResolver by lazy {
        ConsentResolver(requireApplication())
    }
    /**
     * Combines stored consent with the resolver. This instance is passed to requests, mediation,
     * prebid, tracking and error reports.
     */
    val consentService: ConsentSnapshotProvider by lazy {
        ConsentSnapshotProvider(
            consentRepository,
            consentManager,
        )
    }
    val consentSdk: EnrichedConsentProvider by lazy {
        EnrichedConsentProvider(
            consentManager,
            consentService,
        )
    }

    /**
     * Defaults to a no-op and may be replaced from outside. `initializationRepository` captures
     * whatever value is set when it is first read, while `createInitializer` passes the current
     * value on each call. Assign it before either of those runs.
     */
    var settingsSource: SettingsSync = NoOpSettingsSync()

    val settingsRepository: SettingsRepository by lazy { SettingsRepository(settingsApi) }
    /**
     * A plain Retrofit over `okHttpClient`, not `retrofitWithInterceptors`, so creating this API
     * does not run the interceptor registration. The base URL is read from `HostSupplier.host`
     * once, at build time.
     */
    val settingsApi: SettingsApi by lazy {
        Retrofit.Builder()
            .baseUrl(HostSupplier.host)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
            .create(SettingsApi::class.java)
    }

    /**
     * Taken from the application, so it requires `initialize`. After that it is cached for the
     * process.
     */
    val packageName by lazy { requireApplication().packageName }
    val appVersion by lazy {
        try {
            // Falls back to "" both when the package manager returns a null `versionName` and when
            // the lookup throws. Other code therefore always gets a non-null string.
            requireApplication().packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (_: Exception) {
            ""
        }
    }
    /**
     * Shared app identity passed to batching, requests, tracking and error reports. The
     * `LinkedHashMap` copy captures the adapter versions present at first read. If this runs
     * before `initializeLocalServices` loads them, it keeps that earlier map.
     */
    val coreConfig: AppDetails by lazy {
        AppDetails(
            appKey,
            packageName,
            appVersion,
            clientVersion,
            LinkedHashMap(adapterVersionsProvider.getAdapterVersions()),
        )
    }
    /**
     * Built over the application's `xMediatorDataStore`. The same instance goes to the initializer
     * and to each event tracker's `SaveViewerEvent`.
     */
    val dataStoreProvider: TrackingEventHandler by lazy { PreferencesTestDeviceStore(requireApplication().xMediatorDataStore) }
    val selectedNetworkRepository: SelectedNetworkRepository by lazy {
        DataStoreSelectedNetworkRepository(requireApplication().xMediatorDataStore)
    }
    val coroutineDispatchers: CoroutineDispatchers by lazy {
        CoroutineDispatchers()
    }
    /**
     * Depends on `initializationState`. `initializeLocalServices` later attaches local storage to
     * this same instance through its `localStatsStorage` field.
     */
    val statsRepository: StatsRepository by lazy { StatsRepository(initializationState) }
    val timeProviderCore: TimeProvider by lazy { TimeProvider() }
    val systemClock: SystemClock by lazy { SystemClock() }
    /**
     * Reads `InitializationState.trackingState.batchConfiguration` only on first access and passes
     * that object to the sender. The one handler is then shared by every event tracker.
     */
    val batchEventHandler: BatchEventHandler by lazy {
        BatchSender(
            InitializationState.trackingState.batchConfiguration,
            BatchEventsRepository(batchEventsApi),
            BatchRequestFactory(coreConfig),
            coroutineDispatchers,
            sessionStats,
        )
    }
    /**
     * Shared by ad repositories, tracking, purchase reports, error reports and the initializer. It
     * persists to the application's `xMediatorDataStore`.
     */
    val globalStatsReporter: GlobalStatsReporter by lazy {
        GlobalStatsReporter(
            timeProviderCore,
            requireApplication().xMediatorDataStore,
            initializationState,
            coroutineDispatchers,
        )
    }
    /**
     * One crash store used by the ANR reporter, `SaveCrash`, `ErrorTrackingConfig` and the
     * `ErrorReportSender` built in `createInitializer`.
     */
    val crashTracker: CrashReportRepository by lazy {
        CrashReportRepository(
            requireApplication(),
            timeProviderCore
        )
    }
    /**
     * Also writes to `xMediatorDataStore`, and builds its reports with the shared
     * `errorReportFactory`.
     */
    val nativeCrashRepository: NativeCrashReporter by lazy {
        NativeCrashReporter(
            requireApplication(),
            requireApplication().xMediatorDataStore,
            errorReportFactory,
        )
    }
    val errorTrackingRepository: NetworkSdkRegistry by lazy { NetworkSdkRegistry() }
    val errorTrackingCommon by lazy {
        ErrorAttributionService(
            errorTrackingRepository
        )
    }
    val errorTrackingRequest by lazy { ErrorReportRequestFactory(suspendSupplier) }
    /**
     * Combines attribution from `errorTrackingCommon` with an `AnrReporter` that writes through
     * the shared crash store.
     */
    val anrTracker by lazy {
        AnrTracker(
            requireApplication(),
            errorTrackingCommon,
            AnrReporter(
                errorReportFactory,
                crashTracker,
            ),
        )
    }
    val errorReportFactory by lazy {
        ErrorReportFactory(
            timeProviderCore
        )
    }
    /**
     * No Job is supplied, so `CoroutineScope` adds a plain `Job`; a child that fails cancels this
     * scope and its other children. Note that it creates its own `CoroutineDispatchers` instead of
     * using the shared one. It is handed to the `ErrorReportSender` in `createInitializer`.
     */
    val coroutineScope: CoroutineScope by lazy {
        CoroutineScope(
            CoroutineDispatchers().io
        )
    }
    /**
     * Crash capture: `SaveCrash` writes to the shared crash store, and `errorTrackingCommon`
     * supplies attribution.
     */
    val crashDomain by lazy {
        CrashTracker(
            SaveCrash(
                errorReportFactory, crashTracker
            ), errorTrackingCommon
        )
    }
    val initErrorTracker by lazy {
        ErrorTrackingConfig(
            errorReportFactory,
            crashTracker,
        )
    }

    /**
     * `selectTimeProvider()` is evaluated once, when this cache is first built. Flipping the
     * latency toggle afterwards does not change the clock that mediation uses.
     */
    val mediationProvider by lazy {
        MediationNetworkCache(
            AdapterLoader(),
            MediationDependencies(
                coroutineDispatchers, statsRepository, consentService, selectTimeProvider(), userProperties
            )
        )
    }

    /**
     * Mappings are decoded with a fresh `Gson` and stored in `xMediatorDataStore`. Waterfall
     * loaders and the initializer share this service.
     */
    val networkMappingService: NetworkMappingService by lazy {
        NetworkMappingService(
            MediationMappingsRepository(requireApplication().xMediatorDataStore, Gson())
        )
    }

    /**
     * Stored host data read by `HostSwitcher` when host switching is enabled.
     */
    val hostSwitchRepository by lazy {
        HostsRepository(requireApplication().xMediatorDataStore)
    }
    val hostSwitchInterceptor: Interceptor by lazy {
        // The toggle is read only on first access. After that the interceptor stays either the
        // switching one or the no-op for the process.
        if (XMediatorToggles.hostSwitchingEnabled) {
            val hostSwitcher = HostSwitcher(hostSwitchRepository)
            // The argument names the object's `pingApi` property, because a local `val` is not in
            // scope inside its own initializer. That property comes from `retrofitForPing`, so
            // building this interceptor does not re-enter the `retrofitWithInterceptors` block
            // that is registering it.
            val pingApi = HostPinger(pingApi)
            val pingerAndSwitcher = HostStatusMonitor(hostSwitcher, pingApi, coroutineDispatchers)
            HostSwitchInterceptor(pingerAndSwitcher)
        } else {
            NoOpHostSwitchInterceptor()
        }
    }

    // Registers the shared API interceptors before the first client using them is built.
    val retrofitWithInterceptors: Retrofit by lazy {
        // These registrations run once, because they sit inside a lazy block. If a later line
        // throws, for example `HeadersInterceptor` reading an unset `appKey`, the next read of
        // this property repeats the earlier `register` calls. `hostSwitchInterceptor` is resolved
        // here, so its toggle check happens at this point.
        InterceptorRegistry.register(hostSwitchInterceptor)
        InterceptorRegistry.register(RequestCompressionInterceptor())
        InterceptorRegistry.register(PacingInterceptor())
        InterceptorRegistry.register(HeadersInterceptor(appKey, preferencesProvider, userProperties, suspendSupplier))
        // The base URL comes from `HostSupplier.host` at this moment. Later changes to that value
        // do not move Retrofit instances that were already built.
        Retrofit.Builder()
            .baseUrl(HostSupplier.host)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }
    /**
     * The first read of this property, or of any sibling API created from
     * `retrofitWithInterceptors`, triggers the interceptor registration above.
     */
    val initializationApi: InitializationApi by lazy {
        retrofitWithInterceptors.create(InitializationApi::class.java)
    }
    val waterfallApi: WaterfallApi by lazy { retrofitWithInterceptors.create(WaterfallApi::class.java) }
    val batchEventsApi: EventsApi by lazy { retrofitWithInterceptors.create(EventsApi::class.java) }
    val errorReportsApi: ErrorReportApi by lazy { retrofitWithInterceptors.create(ErrorReportApi::class.java) }
    /**
     * Uses the separate ping Retrofit, which keeps the host-switch setup free of a cycle back into
     * `retrofitWithInterceptors`.
     */
    val pingApi: PingApi by lazy { retrofitForPing.create(PingApi::class.java) }

    /**
     * The same client and base URL as the main Retrofit, but building it registers nothing.
     */
    val retrofitForPing: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(HostSupplier.host)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }
    val debuggingSuiteApi by lazy { retrofitWithInterceptors.create(DebuggingSuiteInitApi::class.java) }
    /**
     * Persists to `xMediatorDataStore`. The same instance goes to `HeadersInterceptor`,
     * `DeviceInfoCollector` and the initializer.
     */
    val preferencesProvider: TrackingFlushHandler by lazy {
        PreferencesXifaStore(requireApplication().xMediatorDataStore)
    }
    val savedNameStore: SavedNameStore by lazy { PrebidPartnerStore() }
    /**
     * One cache instance that both waterfall repositories receive, and each receives it twice, so
     * every cache role points at the same object.
     */
    val apiCache by lazy { WaterfallCache() }
    /**
     * Captures `settingsSource` as it stands on first read.
     */
    val initializationRepository by lazy {
        InitializationRepository(
            initializationApi, savedNameStore, settingsSource
        )
    }
    /**
     * Uses `waterfallDataStore`, not `xMediatorDataStore`. The circuit-breaker fetcher and the
     * initializer share it.
     */
    val dataStoreRepository: WaterfallActions by lazy {
        DataStoreWaterfallActions(
            requireApplication().waterfallDataStore,
        )
    }
    val adLifecycleFactory by lazy { AdLifecycleFactory() }

    // Only available when a circuit breaker configuration has been stored.
    val circuitBreakerWaterfallRepository: WaterfallRequestRepository? by lazy {
        // When no configuration is stored, `let` is skipped and this property stays null for the
        // life of the process. Otherwise the configuration feeds a `WaterfallFetcher` that sits
        // between the caching layer and `waterfallApi`.
        circuitBreakerConfiguration?.let {
            WaterfallRepository(
                CachingWaterfallApi(
                    WaterfallFetcher(
                        waterfallApi,
                        dataStoreRepository,
                        coroutineDispatchers,
                        it
                    ), apiCache, apiCache, initializationState
                )
            )
        }
    }
    /**
     * The default path: the caching layer wraps `waterfallApi` directly, with no fetcher or
     * circuit-breaker configuration.
     */
    val waterfallRepository: WaterfallRequestRepository by lazy {
        WaterfallRepository(
            CachingWaterfallApi(
                waterfallApi, apiCache, apiCache, initializationState
            )
        )
    }

    /**
     * Breaker state stored in `xMediatorDataStore`. It is consulted when the ad repositories are
     * first built, and it is also passed to the initializer.
     */
    val circuitBreakerState: CircuitBreakerState by lazy {
        DataStoreCircuitBreakerState(requireApplication().xMediatorDataStore)
    }
    /**
     * Read and cast once. A stored value that is not this DTO type makes the cast throw
     * `ClassCastException`, and a null value gives null.
     */
    val circuitBreakerConfiguration: CircuitBreakerConfigurationDTO? by lazy {
        circuitBreakerState.getConfiguration() as CircuitBreakerConfigurationDTO?
    }
    /**
     * The lazy simply returns the `AdCacheServiceFactory` object itself. That object is shared by
     * repositories, the adapter service factory and event payloads.
     */
    val adCache by lazy { AdCacheServiceFactory }
    /**
     * The one discarded-instance store shared by both ad repositories, the never-cache service and
     * every event tracker.
     */
    val instanceCacheStore: InstanceCacheStore by lazy { DiscardedCachedInstancesRepositoryImpl() }
    val instanceCache: InstanceCache by lazy { NeverConfigurationCacheService(instanceCacheStore) }
    /**
     * The repository is picked when this is first built. The circuit-breaker one is used only when
     * both the toggle and the stored state are enabled. In that case a breaker configuration must
     * already be stored, otherwise `!!` throws `NullPointerException`.
     */
    val adRepository: AdRepository2 by lazy {
        AdRepository2(
            if (XMediatorToggles.isCircuitBreakerEnabled && circuitBreakerState.isEnabled()) circuitBreakerWaterfallRepository!!
            else waterfallRepository,
            coroutineDispatchers,
            selectTimeProvider(),
            statsRepository,
            coreConfig,
            suspendSupplier,
            userProperties,
            requestProvider,
            consentService,
            globalStatsReporter,
            adCache,
            instanceCacheStore,
            sessionStats,
            abTestService,
        )
    }
    /**
     * Takes the same arguments and makes the same repository choice as `adRepository`, so the same
     * precondition on a stored breaker configuration applies. It feeds the manual loading path
     * through `manualAdProvider`.
     */
    val manualAdRepository: ManualAdLoaderFactory by lazy {
        ManualAdLoaderFactory(
            if (XMediatorToggles.isCircuitBreakerEnabled && circuitBreakerState.isEnabled()) circuitBreakerWaterfallRepository!!
            else waterfallRepository,
            coroutineDispatchers,
            selectTimeProvider(),
            statsRepository,
            coreConfig,
            suspendSupplier,
            userProperties,
            requestProvider,
            consentService,
            globalStatsReporter,
            adCache,
            instanceCacheStore,
            sessionStats,
            abTestService,
        )
    }
    /**
     * Bundles the manual loader factory with the application, the lifecycle factory and the
     * dispatchers for `adProvider`.
     */
    val manualAdProvider: ManualAdProviderDependencies by lazy {
        ManualAdProviderDependencies(
            requireApplication(),
            manualAdRepository,
            adLifecycleFactory,
            coroutineDispatchers
        )
    }
    /**
     * The cached-repository counterpart of `manualAdProvider`, wrapping `adRepository`.
     */
    val adRepositoryWithCache: AdRepositoryDependencies by lazy {
        AdRepositoryDependencies(
            requireApplication(),
            adRepository,
            adLifecycleFactory,
            coroutineDispatchers
        )
    }


    val consentProvider: ConsentLoader by lazy {
        ConsentTrackingProvider(consentService)
    }
    /**
     * Device info is gathered from the stored preferences and the consent loader. The same
     * supplier feeds headers, requests, tracking and purchase reports.
     */
    val suspendSupplier: SuspendSupplier<DeviceInfo> by lazy {
        DeviceInfoCollector(preferencesProvider, consentProvider)
    }
    val requestProvider: RequestProvider by lazy { DeviceRequestInfoProvider(statsRepository) }
    /**
     * Feeds both `adProvider` and the `AdRepositoryInitializer` built in `createInitializer`.
     */
    val adapterRepository: AdRepositoryServiceFactory by lazy {
        AdRepositoryServiceFactory(
            coroutineDispatchers,
            adCache,
            adRepositoryWithCache
        )
    }
    /**
     * `createFullScreenAd` asks this factory for each ad's provider. It combines the cached path
     * (`adapterRepository`) and the manual path (`manualAdProvider`).
     */
    val adProvider: AdProviderFactory by lazy {
        AdProviderFactory(
            adapterRepository,
            manualAdProvider,
            coroutineDispatchers
        )
    }

    /**
     * One Room database whose `statsDao` backs session stats and whose `purchaseDao` backs
     * purchases.
     */
    val sessionStatsDatabase: SessionStatsDatabase by lazy {
        SessionStatsDatabase.Factory().create(requireApplication())
    }

    val sessionStatsRoomRepository: SegmentationStatsStore by lazy {
        RoomSessionStatsRepository(sessionStatsDatabase.statsDao())
    }

    /**
     * The DataStore-backed segmentation store, encoded with its own `Gson`.
     */
    val sessionStatsDatastore: SegmentationStatsRepository by lazy {
        DataStoreSegmentationStatsRepository(
            requireApplication().xMediatorDataStore,
            Gson(),
        )
    }

    /**
     * The toggle is read on first access only. When it is off, every consumer (batching, tracking,
     * repositories, initializer) gets the no-op for the process.
     */
    val sessionStats: SessionStats by lazy {
        if (XMediatorToggles.isSegmentationSessionStatsEnabled) {
            // A `SupervisorJob` keeps one failed child from cancelling the others.
            // `SegmentationService` and its `UpdaterExecutor` share this one scope, on the default
            // dispatcher.
            val scope = CoroutineScope(
                SupervisorJob() + coroutineDispatchers.default
            )
            // Building this also builds `purchasesSegmentation`, which checks `isInitialized()` at
            // that moment.
            SegmentationService(
                initializationState,
                sessionStatsRoomRepository,
                purchasesSegmentation,
                sessionStatsDatastore,
                scope,
                AppVisibilityState(),
                UpdaterExecutor(
                    scope, coroutineDispatchers
                ),
                coroutineDispatchers,
                timeProviderCore,
            )
        } else {
            NoOpSessionStats()
        }
    }

    /**
     * With a `SupervisorJob` and no dispatcher, coroutines launched in this scope without their
     * own dispatcher run on `Dispatchers.Default`. A failure in one does not cancel the rest.
     */
    val trackingService: AdsEventsTracker by lazy {
        AdsEventsTracker(
            sessionStats,
            globalStatsReporter,
            CoroutineScope(SupervisorJob())
        )
    }

    /**
     * The shared initialization configuration, with sessions created from fresh UUIDs.
     * `initializeLocalServices` publishes this same instance to
     * `InitializationState.initializationConfig`.
     */
    val initializationState: InitConfiguration by lazy {
        InitConfiguration(
            SessionFactory(UuidGenerator()),
            coroutineDispatchers,
        )
    }

    /**
     * The settings pre-init toggle picks which initializer step is built. It is read only on first
     * access.
     */
    val initializationStep: Initializer3 by lazy {
        if (XMediatorToggles.isSettingsPreInitEnabled) {
            XMediatorInitializer2()
        } else {
            XMediatorInitializer()
        }
    }

    /**
     * One in-memory repository shared by the debugging suite, testing tools and network status.
     */
    val x3mNetworkRepository: X3MNetworkRepository by lazy { X3MInMemoryNetworkRepository() }
    val inMemoryNetworkRepository: NetworkRepository by lazy { InMemoryNetworkRepository() }

    /**
     * A/B test data kept in `xMediatorDataStore`, served through `abTestService`.
     */
    val hybridAbTestRepository: ABTestRepository by lazy {
        HybridABTestRepository(
            requireApplication().xMediatorDataStore
        )
    }
    /**
     * Created eagerly, so `mediationService` always wraps this same instance.
     */
    val mediationRepository: InMemoryMediationRepository = InMemoryMediationRepository()

    /**
     * Needs the application for sensor access and forwards to the debugging suite repository. It
     * is handed to the initializer.
     */
    val gestureDetector: GestureDetector by lazy {
        OneShakeDetector(
            requireApplication(),
            debuggingSuiteRepository
        )
    }

    val adRepositoryUtils by lazy {
        BannerRequestContext(requireApplication())
    }

    /**
     * Reading this builds `abTestService`, `mediationService` and `debuggingSuiteApi`. The last of
     * these comes from `retrofitWithInterceptors`, so it also triggers interceptor registration.
     */
    val debuggingSuiteRepository: DebuggingSuiteRepository by lazy {
        return@lazy DebuggingSuiteRepositoryDefault(
            inMemoryNetworkRepository,
            x3mNetworkRepository,
            abTestService,
            mediationService,
            debuggingSuiteApi,
            userProperties,
            coroutineDispatchers
        )
    }

    val eventViewerRepository by lazy {
        InMemoryEventViewerRepository()
    }

    val testingToolsService by lazy {
        TestingToolsService(
            x3mNetworkRepository,
            DefaultTestingToolsRepository()
        )
    }

    /**
     * Combines the debugging suite, the stored selection and network status to resolve the
     * selected network.
     */
    val getSelectedNetwork by lazy {
        GetSelectedNetwork(
            debuggingSuiteRepository, selectedNetworkRepository, networkStatusService
        )
    }

    fun requireApplication(): Application {
        // Throws `IllegalStateException` until `initialize` has stored the application. Any lazy
        // that calls this can then be retried, because a failed lazy is not cached.
        return application
            ?: throw IllegalStateException("Application should not be null. Make sure to call XMediator.initialize() before requesting any ads.")
    }

    /**
     * True once `initialize` has set `appKey`. `purchasesSegmentation` relies on it.
     */
    fun isInitialized(): Boolean = this::appKey.isInitialized

    /**
     * Selects the time provider to use.
     *
     * @return The time provider chosen by the latency fix toggle value.
     */
    fun selectTimeProvider(): TimeMeasurementProvider {
        // With `isLatencyFixDisabled` true this returns `timeProviderCore`, and otherwise
        // `systemClock`. The toggle is read on each call, but lazily built consumers keep the
        // clock they got first.
        return if (XMediatorToggles.isLatencyFixDisabled) timeProviderCore else systemClock
    }

    val adapterStatusMapper: AdapterStatusMapperService by lazy {
        ReflectionAdapterStatusMapperService(adapterVersionsProvider, CoroutineDispatchers())
    }

    /**
     * The `dispatchers` instance is shared by the reflection mapper and both extra providers. The
     * Meta-via-AdMob and Helium providers are consulted together with the reflection mapper.
     */
    val cacheNetworkStatusMapper: NetworkStatusMapperService by lazy {
        val dispatchers = CoroutineDispatchers()
        CacheNetworkStatusMapperService(
            ReflectionNetworkStatusMapperService(adapterVersionsProvider, dispatchers),
            listOf<NetworkStatusProvider>(
                MetaViaAdMobNetworkStatusProvider(dispatchers),
                HeliumAdaptersNetworkStatusProvider(dispatchers)
            ),
            dispatchers,
        )
    }

    /**
     * Network status for the debugging suite: the in-memory network repository plus the caching
     * mapper.
     */
    val networkStatusService by lazy {
        NetworkStatusService(
            x3mNetworkRepository,
            cacheNetworkStatusMapper,
            CoroutineDispatchers(),
        )
    }

    val mediationService by lazy {
        MediationService(mediationRepository, adapterStatusMapper, CoroutineDispatchers())
    }

    val abTestService by lazy {
        ABTestService(hybridAbTestRepository, CoroutineDispatchers())
    }

    val loggersFactory: LoggersFactory by lazy { LoggersFactory() }

    val purchasesSegmentation: PurchaseSegmentation by lazy {
        // Decided once, at first read. The tracker is used only if the toggle is on and
        // `initialize` has already set `appKey`. If this is first read before `initialize`, the
        // disabled version is kept for the process.
        if (XMediatorToggles.isPurchasesSegmentationEnabled && isInitialized()) {
            PurchaseTracker(
                purchasesRoomRepository,
                purchasesSegmenter,
                initializationState,
                UuidGenerator(),
                TimeProvider(),
            )
        } else {
            DisabledPurchaseSegmentation()
        }
    }

    /**
     * Purchases use the `purchaseDao` of the same database as session stats.
     */
    val purchasesRoomRepository by lazy {
        PurchasesRepository(sessionStatsDatabase.purchaseDao())
    }
    /**
     * Built from `retrofitWithInterceptors`, so purchase notifications go through the registered
     * interceptors.
     */
    val purchasesApi by lazy {
        PurchaseNotifier(
            retrofitWithInterceptors.create(PurchaseNotifierApi::class.java)
        )
    }

    /**
     * Stores purchases and notifies the backend. Reports are assembled from the shared app config,
     * device info, user properties and global stats.
     */
    val purchasesSegmenter by lazy {
        PurchaseReporter(
            purchasesRoomRepository,
            purchasesApi,
            PurchaseReportFactory(
                coreConfig,
                suspendSupplier,
                userProperties,
                globalStatsReporter,
            )
        )
    }

    /**
     * Must run before every service that needs the application, the app key or the network client.
     * Retrofit instances built lazily keep the `okHttpClient` they saw, so a later call here does
     * not affect them.
     */
    fun initialize(application: Application, appKey: String, initSettings: InitSettings) {
        this.application = application
        this.appKey = appKey
        clientVersion = initSettings.clientVersion
        // Registered before the client is built, so it is in the registry from the first request
        // onward. Lazily built Retrofit instances register their own interceptors later.
        InterceptorRegistry.register(ErrorLoggingInterceptor)
        // The client carries the registry object itself as its one application interceptor.
        val builder = OkHttpClient.Builder().addInterceptor(InterceptorRegistry)
        val cookieManager = CookieManager()
        // `ACCEPT_ALL` stores every cookie the servers send, and the one jar is shared by every
        // Retrofit instance built on this client.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        okHttpClient = builder.cookieJar(JavaNetCookieJar(cookieManager)).build()
    }

    fun initializeLocalServices(application: Application) {
        // Publishes the shared configuration globally, and builds it and its session factory if
        // they do not exist yet.
        InitializationState.initializationConfig = initializationState
        if (XMediatorToggles.devicePropertiesEnabled) {
            val stats = statsRepository
            val sessionManager = stats.sessionManager
            // Reuses an existing database instance. Otherwise it builds one while holding the
            // companion's lock and stores it for later callers.
            val database = XMediatorDatabase.instance ?: synchronized(XMediatorDatabase.Companion) {
                val builder = Room.databaseBuilder(
                    application.applicationContext,
                    XMediatorDatabase::class.java,
                    "xmediator_db"
                )
                // Room drops and recreates the tables when no migration path to the current schema
                // exists, so stored local stats can be lost on a schema change.
                builder.fallbackToDestructiveMigration()
                builder.build().also { XMediatorDatabase.instance = it }
            }
            val ioContext = CoroutineDispatchers().io
            // When local stats are disabled, the field is cleared to null, not left as it was.
            stats.localStatsStorage = if (XMediatorToggles.statsLocalEnabled) {
                LocalStatsStorage(database, sessionManager, ioContext, getEpochHoursFromNow)
            } else {
                null
            }
        }
        // Fills `adapterVersionsProvider`. `coreConfig` copies from it only when first built, so
        // this must happen earlier for the versions to appear in the app details.
        if (XMediatorToggles.adapterVersionsEnabled) {
            adapterVersionsProvider.loadAdapterVersions(application.applicationContext)
        }
    }

    /**
     * Builds a fresh `Initializer`, `ErrorReportSender` and `AdProviderStarter` on each call,
     * while every other argument is a shared lazy. Reading these lazies is what forces much of the
     * graph to be built.
     */
    fun createInitializer(activity: Activity, test: Boolean, verbose: Boolean): Initializer2 {
        val application = activity.application
        // The weak reference keeps the initializer from holding the activity alive once the system
        // destroys it.
        val activityReference = WeakReference(activity)
        return Initializer2(
            initializationState,
            coroutineDispatchers,
            Initializer(
                test,
                verbose,
                coreConfig,
                suspendSupplier,
                requestProvider,
                consentService,
                userProperties,
                initializationState,
                globalStatsReporter,
                sessionStats,
                abTestService,
            ),
            mediationProvider,
            initializationRepository,
            application,
            activityReference,
            selectTimeProvider(),
            statsRepository,
            userProperties,
            crashDomain,
            anrTracker,
            ErrorReportSender(
                coroutineScope,
                crashTracker,
                nativeCrashRepository,
                errorTrackingRequest,
                errorReportsApi,
                coreConfig,
                userProperties,
                requestProvider,
                test,
                verbose,
                consentService,
                globalStatsReporter,
            ),
            AppLifecycleLogger(),
            consentRepository,
            circuitBreakerState,
            dataStoreRepository,
            preferencesProvider,
            debuggingSuiteRepository,
            coreConfig,
            dataStoreProvider,
            gestureDetector,
            application.xMediatorDataStore,
            globalStatsReporter,
            networkMappingService,
            initErrorTracker,
            AdProviderStarter(AdRepositoryInitializer(adapterRepository, adRepositoryUtils)),
            sessionStats,
            settingsSource,
            mediationState,
            purchasesSegmentation,
        )
    }

    /**
     * One short UUID ties the logger, event tracker and controller of a single ad together. Each
     * call gets a new one.
     */
    fun createFullScreenAd(adType: AdType, placementId: String): FullscreenAdController {
        val uuid = UUID.randomUUID().short()
        val logger = AdTypeLogger(adType.longName, uuid)
        val eventTracker = createEventTracker(placementId, adType, uuid)
        // `toAdTarget(null)` is called with null, so a full-screen ad carries no banner size.
        val provider = adProvider.createAdProvider(adType.toAdTarget(null), placementId)
        return FullscreenAdController(
            uuid,
            placementId,
            adType,
            coroutineDispatchers,
            logger,
            TrackingDependencies(eventTracker, selectTimeProvider(), trackingService),
            FullscreenAdLoader(placementId, provider),
            eventTracker,
            LoadStopWatch(),
            provider,
        )
    }

    /**
     * A fresh loading context per call. The cache factory, mediation, mappings and network manager
     * are shared, while the uuid, target and size belong to this load.
     */
    fun createWaterfallLoader(
        timeMeasurementTimeProvider: TimeMeasurementProvider,
        uuid: String,
        adCacheType: AdTarget,
        size: Banner.Size?,
    ): AdLoadingContext {
        // `adCacheType.toAdType()` is evaluated here and again for the context. Both receive the
        // same uuid and size.
        val adapterCreationParams = AdapterCreationParams(
            uuid,
            requireApplication(),
            adCacheType.toAdType(),
            size,
            coroutineDispatchers,
            mediationProvider,
            networkMappingService,
            mediationState,
        )
        return AdLoadingContext(
            adapterCreationParams,
            cache,
            timeMeasurementTimeProvider,
            uuid,
            adCacheType.toAdType(),
            size,
        )
    }

    fun createPrebidAction(
        placementId: String,
        bidderAdapterFactory: ClientPrebidBidder,
        serverBidderAdapterFactory: ServerPrebidBidder,
        application: Application,
        uuid: String,
    ): PrebidActionSet {
        // The activity comes from `activityProvider`, so this requires it to have been assigned.
        return PrebidActionSet(
            placementId,
            bidderAdapterFactory,
            serverBidderAdapterFactory,
            mediationProvider,
            consentService,
            selectTimeProvider(),
            application,
            uuid,
            activityProvider,
        )
    }

    /**
     * A new payload creator and tracker per call. Batching, the discarded-instance store and the
     * debugging-suite viewer are shared across trackers.
     */
    fun createEventTracker(placementId: String, adType: AdType, uuid: String?): EventTracker2 {
        val payloadCreator = NotificationPayloadCreator(
            adType,
            coreConfig,
            userProperties,
            suspendSupplier,
            consentService,
            statsRepository,
            globalStatsReporter,
            AdRepositoryReporter(adCache),
            UuidGenerator(),
        )
        // Falls back to no filtering when no event list is configured for the ad type.
        val eventFilter: EventFilter = InitializationState.trackingState.eventFilters?.let { filters ->
            val events = when (adType) {
                // A `when` used as an expression has to cover every `AdType` value, so adding a
                // value requires a branch here. For example, an interstitial reads
                // `filters.interstitial`.
                AdType.APP_OPEN -> filters.appOpen
                AdType.BANNER -> filters.banner
                AdType.INTERSTITIAL -> filters.interstitial
                AdType.REWARDED -> filters.rewarded
            }
            // A null list for the ad type yields null, which falls through to `NoOpEventFilter`
            // just as a null `eventFilters` does. A list present for banner gives a
            // `ListEventFilter` over that list.
            events?.let { ListEventFilter(it) }
        } ?: NoOpEventFilter()
        // The `uuid` may be null. `EventPayloadFactory` reads `InitializationState.instance` at
        // the time of this call.
        return EventTracker2(
            payloadCreator,
            eventFilter,
            batchEventHandler,
            EventPayloadFactory(placementId, adType, InitializationState.instance),
            SaveViewerEvent(timeProviderCore, eventViewerRepository, dataStoreProvider, debuggingSuiteRepository),
            uuid,
            instanceCacheStore,
            UuidGenerator(),
            coroutineDispatchers,
        )
    }
}
