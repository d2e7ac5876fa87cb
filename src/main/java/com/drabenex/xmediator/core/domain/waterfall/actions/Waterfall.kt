/*
 * Loads one mediation adapter instance for a bid and reports the outcome once to a
 * WaterfallActionCallbacks listener. loadAdapter gets or creates the network wrapper, initializes
 * it on the main thread, merges cached local params into the request, creates a Loadable and waits
 * for its load, then maps the outcome to an AdapterLoadResult. Timeout timers run alongside this
 * pipeline and can report a failure first through notifyFailure.
 * XMediatorToggles.adapterInitTimeout decides which timers start and which error they report.
 * execute() is the teardown step: it cancels the timers and destroys the current loadable.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.core.TimeoutTimer
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.ConfigurableNetworkManager
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkCache
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.infrastructure.repositories.NetworkMappingService
import com.drabenex.xmediator.core.infrastructure.repositories.ResponseCache
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.withContext

/**
 * Holds per-load state in mutable fields, so each instance serves one loadAdapter call followed by
 * execute().
 */
internal class Waterfall(
    private val uuid: String,
    private val cachingMediationNetworkWrapperProvider: MediationNetworkCache,
    private val dispatchers: CoroutineDispatchers,
    val application: Application,
    val activityWeakReference: WeakReference<Activity>,
    private val runOnMainThread: (action: () -> Unit) -> Unit = ::runOnMainThread,
    private val loadableFactory: AdapterLoader,
    private val timeProvider: TimeProvider2,
    private val networkMappingService: NetworkMappingService,
    private val mediationAdapterUpdateService: ConfigurableNetworkManager,
) : WaterfallStep {
    /**
     * Set in loadWithFallback as soon as a loadable exists, so execute() can destroy it on the
     * main dispatcher even while its load is still running.
     */
    private var currentLoadable: Loadable? = null
    private var loadTimeout: TimeoutTimer? = null
    private var initTimeout: TimeoutTimer? = null
    /**
     * Cleared after a terminal onSuccess or onFailure, so later notifications through the
     * null-safe calls do nothing.
     */
    private var resultListener: WaterfallActionCallbacks? = null

    suspend fun loadAdapter(
        bidInfo: BidInfo,
        callbacks: WaterfallActionCallbacks,
        loadTimeout: TimeoutTimer?,
        initTimeout: TimeoutTimer?,
        customProperties: CustomProperties
    ) {
        XMediatorLogger.debug(TAG) { bidInfo.describeLoad() }
        val request = bidInfo.configuration

        this.loadTimeout = loadTimeout
        // The init timer is kept only under the toggle; otherwise the load timer alone covers both
        // initialization and loading.
        if (XMediatorToggles.adapterInitTimeout) {
            this.initTimeout = initTimeout
        }
        resultListener = callbacks
        // Timers start before the network is resolved, so initialization time counts toward the
        // timeout as well.
        scheduleTimeout(bidInfo)
        val startedTime = timeProvider.now()

        // Get or create the mediation network for the adapter class
        val result = cachingMediationNetworkWrapperProvider.getOrCreateNetwork(request.classname)
            .flatMap { network ->
                withContext(dispatchers.main) { AdapterLoadAction(network, request, this@Waterfall).execute() }
                    .flatMap { success(network) }
            }
            .flatMap { network ->
                mediationAdapterUpdateService.registerNetworkClass(
                    request.classname
                )
                // Initialization has finished here, so only the init timer stops; the load timer
                // keeps running until the load resolves.
                this.initTimeout?.cancel()
                bidInfo.logInfo { loadingLogMessage() }

                // With +, request.params wins on duplicate keys: cached {a=1, b=2} and params
                // {b=3, local_params_id=x} merge to {a=1, b=3, local_params_id=x}. The cache entry
                // is then removed, so it is consumed once.
                val localParamsId = request.params["local_params_id"] as? String
                val localParams =
                    ResponseCache.entries[localParamsId.orEmpty()].orEmpty() + request.params
                ResponseCache.entries.remove(localParamsId.orEmpty())

                // Copied into a HashMap so the keys below can be added, with local_params_id
                // dropped before the params reach the adapter.
                val mutableRequestParams = HashMap(
                    localParams.filterKeys { key: String -> key != "local_params_id" }
                )
                // Written after the merge, so these values override any same-named keys from the
                // cache or the configuration.
                mutableRequestParams["ad_instance_uuid"] = uuid
                mutableRequestParams["ad_instance_partner_name"] = request.name
                mutableRequestParams["ad_instance_iid"] = request.id
                customProperties.getString("app_ad_space")?.let { adSpace ->
                    mutableRequestParams["adapter_ad_space"] = adSpace
                }

                // Same configuration, with the merged local params
                val adapterRequest = request.copy(params = mutableRequestParams)
                // Any Either.Error from this or an earlier step skips the remaining flatMaps and
                // goes straight to toLoadResult.
                loadableFactory.load(
                    adapterLoader = network,
                    request = adapterRequest,
                    application = application,
                    reference = activityWeakReference
                )
            }
            .flatMap { loadable -> loadWithFallback(loadable, bidInfo) }
            .toLoadResult(
                bidInfo = bidInfo,
                elapsedTime = Duration(timeProvider.now() - startedTime)
            )

        // A timeout may already have fired and notified the listener; cancelling here only stops
        // one that is still pending.
        this.loadTimeout?.cancel()
        when (result) {
            is Either.Success -> deliverSuccess(result)
            is Either.Error -> {
                resultListener?.onFailure(result.error)
                resultListener = null
            }
        }
    }

    /**
     * With the toggle on, the two timers report InitTimeout and Timeout separately. With it off,
     * the single load timer starts out reporting InitTimeout, and scheduleInitTimeout switches it
     * to Timeout once a loadable exists.
     */
    private fun scheduleTimeout(bidInfo: BidInfo) {
        if (XMediatorToggles.adapterInitTimeout) {
            initTimeout?.start { notifyInitTimeoutFailure(bidInfo) }
            loadTimeout?.start { notifyTimeout(bidInfo) }
        } else {
            loadTimeout?.start { notifyInitTimeout(bidInfo) }
        }
    }

    /**
     * Runs on the main dispatcher only for destroy; it always returns null.
     */
    override suspend fun execute(): WaterfallStep? {
        loadTimeout?.cancel()
        initTimeout?.cancel()

        currentLoadable?.let {
            withContext(dispatchers.main) { it.destroy() }
        }
        currentLoadable = null
        return null
    }

    private suspend fun deliverSuccess(success: Either.Success<AdapterLoadResult.Failure, AdapterLoadResult.Success>) {
        resultListener?.onSuccess(success.value)
        resultListener = null
    }

    /**
     * On a failed load, the loadable is destroyed on the main thread. A destroy error replaces the
     * load error, and otherwise the original load error is returned.
     */
    private suspend fun loadWithFallback(
        loadable: Loadable,
        bidInfo: BidInfo
    ): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> {
        currentLoadable = loadable
        scheduleInitTimeout(bidInfo)

        val result = withContext(dispatchers.main) { AdapterLoadAndAwaitAction(this@Waterfall, loadable).execute() }
        return when (result) {
            is Either.Success -> success(result.value)
            is Either.Error -> {
                val destroyResult =
                    withContext(dispatchers.main) { DestroyLoadableAction(loadable).execute() }
                when (destroyResult) {
                    is Either.Error -> error(destroyResult.error)
                    else -> error(result.error)
                }
            }
        }
    }

    /**
     * Swaps only the callback and does not restart the timer, so the time already spent on
     * initialization still counts.
     */
    private fun scheduleInitTimeout(bidInfo: BidInfo) {
        if (!XMediatorToggles.adapterInitTimeout) {
            loadTimeout?.callback = { notifyTimeoutFallback(bidInfo) }
        }
    }

    /**
     * Reports InitTimeout, but with the configuration's timeout as its latency.
     */
    private fun notifyInitTimeout(bidInfo: BidInfo) {
        notifyFailure(
            AdapterLoadResult.Failure(
                latency = bidInfo.configuration.timeout,
                adapterLoadError = AdapterLoadError.InitTimeout,
                resolutionInfo = bidInfo
            )
        )
    }

    /**
     * Reports the globally configured init timeout as latency, not the per-instance configuration
     * timeout.
     */
    private fun notifyInitTimeoutFailure(bidInfo: BidInfo) {
        notifyFailure(
            AdapterLoadResult.Failure(
                latency = Duration(InitializationState.timeouts.initTimeout),
                adapterLoadError = AdapterLoadError.InitTimeout,
                resolutionInfo = bidInfo
            )
        )
    }

    private fun notifyTimeout(bidInfo: BidInfo) {
        notifyFailure(
            AdapterLoadResult.Failure(
                latency = bidInfo.configuration.timeout,
                adapterLoadError = AdapterLoadError.Timeout,
                resolutionInfo = bidInfo
            )
        )
    }

    private fun notifyTimeoutFallback(bidInfo: BidInfo) {
        notifyFailure(
            AdapterLoadResult.Failure(
                latency = bidInfo.configuration.timeout,
                adapterLoadError = AdapterLoadError.Timeout,
                resolutionInfo = bidInfo
            )
        )
    }

    /**
     * Under the toggle, both timers stop so the second one cannot report again. In soft-timeout
     * mode the listener is kept, so a later onSuccess or onFailure from loadAdapter still reaches
     * it.
     */
    private fun notifyFailure(loadError: AdapterLoadResult.Failure) {
        if (XMediatorToggles.adapterInitTimeout) {
            initTimeout?.cancel()
            loadTimeout?.cancel()
        }
        if (XMediatorToggles.isInstanceSoftTimeoutEnabled) {
            resultListener?.notifyFailure(loadError)
        } else {
            resultListener?.onFailure(loadError)
            resultListener = null
        }
    }

    /**
     * Latency is the elapsed time from before network lookup to the end of the pipeline. A success
     * also carries the stored network mapping for the configuration's mediation key.
     */
    private fun Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>>.toLoadResult(
        bidInfo: BidInfo,
        elapsedTime: Duration
    ): Either<AdapterLoadResult.Failure, AdapterLoadResult.Success> =
        when (this) {
            is Either.Error -> {
                bidInfo.logInfo { this.describeError() }
                error(
                    AdapterLoadResult.Failure(
                        latency = elapsedTime,
                        adapterLoadError = error,
                        resolutionInfo = bidInfo
                    )
                )
            }

            is Either.Success -> {
                bidInfo.logInfo { loadedLogMessage() }
                success(
                    AdapterLoadResult.Success(
                        latency = elapsedTime,
                        adapter = value.first,
                        adapterLoadInfo = value.second,
                        resolutionInfo = bidInfo,
                        mapping = networkMappingService
                            .getStoredNetworkMapping(bidInfo.configuration.mediationKey.value)
                    )
                )
            }
        }

    /**
     * Called only from the Either.Error branch of toLoadResult, where the cast holds.
     */
    private fun Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>>.describeError() =
        "Failed to load. Error: ${(this as Either.Error).error}"

    /**
     * The message lambda is passed through unevaluated, so the logger decides whether the string
     * is built.
     */
    private fun BidInfo.logInfo(function: () -> String) = XMediatorLogger.info(TAG) {
        describeInfo(function)
    }

    /**
     * Prefixes log lines with the instance uuid, partner name and iid, followed by the full
     * configuration.
     */
    private fun BidInfo.describeLoad() =
        "(${uuid}) ${configuration.name} (iid:${configuration.id}) $configuration"

    private fun BidInfo.describeInfo(function: () -> String) =
        "(${uuid}) ${configuration.name} (iid:${configuration.id}) ${function()}"

    private fun loadingLogMessage() = "Loading"

    private fun loadedLogMessage() = "Loaded"
}
