/*
 * Loads an ad for one placement by sending a waterfall request, resolving the returned instances,
 * and, when the server names a next phase, requesting and resolving that postbid phase. loadAd
 * sends the request on the IO dispatcher, then switches to the main dispatcher to log the
 * instances and run loadWaterfallResult. An optional fast-first-impression pass runs before the
 * main phase, and its result is passed to the main phase as previous results. Each successful
 * resolution records fill stats and hands a saved instance to adInstanceSaver, except when the
 * main phase returns the same loadable already saved. Every finished path reports a LoadResult2
 * through loadResultNotifier, then returns a LoadableWithResult or a WaterfallFailure.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdInstanceSaver
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toLogPrefix
import com.drabenex.xmediator.core.domain.adprovider.adrepository.toSavedInstance
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.adRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.value
import com.drabenex.xmediator.core.domain.core.isSuccess
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.prebid.entities.BidResults
import com.drabenex.xmediator.core.domain.stats.FillStats
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.EventTracker2
import com.drabenex.xmediator.core.domain.waterfall.StatsTracker
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRequestRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstancesResult
import com.drabenex.xmediator.core.domain.waterfall.actions.waterfallActions
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallResolveData
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.*
import com.drabenex.xmediator.core.domain.waterfall.entities.result.PhaseType.BASIC
import com.drabenex.xmediator.core.domain.waterfall.entities.result.PhaseType.FAST
import com.drabenex.xmediator.core.domain.waterfall.logging.waterfallLogging
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.withContext

internal class WaterfallLoader(
    private val placementId: String,
    private val waterfallRequestFactory: WaterfallRequestFactory,
    private val waterfallRepository: WaterfallRequestRepository,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider2,
    private val statsRepository: StatsRepository,
    private val uuid: String,
    private val loadResultNotifier: EventTracker2,
    private val adType: AdType,
    private val instanceResolverFactory: AdLoadingContext,
    private val internalLoadResultFactory: StatsTracker,
    private val fastFirstImpressionEnabled: Boolean,
    private val adInstanceSaver: AdInstanceSaver,
) {
    /**
     * Overwritten by every loadAd call and read later by the phase runners and createResult, so
     * overlapping loadAd calls on one instance would share whichever value was written last.
     */
    private var customProperties: CustomProperties = CustomProperties()

    init {
        // Builds a resolver once up front; the instance is not kept
        createInstanceCache(null)
    }

    /**
     * trackRequest runs before getStats, so the stats passed to createRequest are read after this
     * request has been recorded.
     */
    suspend fun loadAd(
        adLifecycle: AdLifecycle,
        bidResults: BidResults,
        customProperties: CustomProperties
    ): Either<WaterfallFailure, LoadableWithResult> {
        this.customProperties = customProperties
        statsRepository.trackRequest(placementId)
        val stats = statsRepository.getStats(placementId)
        val lifecycleId = adLifecycle.lifecycleId

        // Only the network request runs on dispatchers.io. Resolution and all later tracking run
        // on dispatchers.main.
        val waterfallResult = withContext(dispatchers.io) {
            waterfallRepository.sendWaterfallRequest(waterfallRequestFactory.createRequest(adLifecycle, bidResults, customProperties, stats))
        }
        return when (waterfallResult) {
            is Either.Success -> withContext(dispatchers.main) {
                // The fast impression list is passed separately so its names get their own debug
                // line; it is skipped when the list is null.
                logWaterfallInstances(
                    waterfall = waterfallResult.value,
                    instances = waterfallResult.value.fastImpressionInstances
                )
                loadWaterfallResult(waterfallResult.value)
            }

            is Either.Error -> {
                // A failed request is reported with the lifecycle id, and its HttpError becomes
                // the Error side of the result unchanged.
                loadResultNotifier.trackFailedRequest(lifecycleId, waterfallResult.error)
                waterfallResult.error.error()
            }
        }
    }

    private suspend fun loadWaterfallResult(
        waterfall: Waterfall
    ): Either<WaterfallFailure, LoadableWithResult> {
        // The fast pass must run first because its result, or null, becomes previousResults for
        // the main phase.
        val fastImpressionResolve = runFastFirstImpression(waterfall)
        val result = runMainPhase(waterfall, fastImpressionResolve)
        // FAST is the primary phase only when the fast pass found an instance and the main phase
        // did not. For example, a fast success with a main no-fill gives createResult(FAST, fast,
        // BASIC, main). A main success, a double success or a skipped fast pass (null) all keep
        // BASIC as primary.
        val loadResult = if (fastImpressionResolve?.instanceSuccess != null && result.instanceSuccess == null) {
            createResult(waterfall, FAST, fastImpressionResolve, BASIC, result)
        } else {
            createResult(waterfall, BASIC, result, FAST, fastImpressionResolve)
        }

        // With no next phase the load ends here. The main loadable wins over the fast one, and
        // NoFill is returned only when neither produced a loadable.
        return when (val nextPhase = waterfall.nextPhase) {
            null -> {
                loadResultNotifier.trackLoadResult(loadResult)
                val loadable = result.successLoadable ?: fastImpressionResolve?.successLoadable
                when (val loadableError = loadable?.let { LoadableWithResult(it, loadResult) }) {
                    null -> WaterfallFailure.NoFill(loadResult).error()
                    else -> loadableError.success()
                }
            }

            else -> {
                // The resolve passed on is chosen by the same rule as the primary phase above, so
                // the postbid fallback returns the loadable that loadResult describes.
                runPostbidPhase(
                    loadResult,
                    nextPhase,
                    if (fastImpressionResolve?.instanceSuccess != null && result.instanceSuccess == null) {
                        fastImpressionResolve
                    } else {
                        result
                    }
                )
            }
        }
    }

    /**
     * Returns null when either the constructor flag or the global toggle is off, or the list is
     * null or empty. A null result means the main phase runs with no previous results.
     */
    private suspend fun runFastFirstImpression(
        waterfall: Waterfall
    ): WaterfallInstancesResult? {
        val fastImpressionInstances = waterfall.fastImpressionInstances
        val fastImpressionResolve =
            if (!fastFirstImpressionEnabled || !XMediatorToggles.isFastFirstImpressionEnabled || fastImpressionInstances.isNullOrEmpty()) {
                XMediatorLogger.debug(Category.waterfallActions) { "FFI disabled or no fast impression instances found" }
                null
            } else {
                runFastInstances(waterfall, fastImpressionInstances)
            }
        return fastImpressionResolve
    }

    /**
     * Asks for the next phase by sending the earlier loadResult. When that fails, the earlier main
     * result is returned. When it succeeds, the new waterfall is resolved and its outcome is
     * weighed against the earlier one.
     */
    private suspend fun runPostbidPhase(
        loadResult: LoadResult2,
        nextPhase: NextPhase,
        mainResolve: WaterfallInstancesResult
    ): Either<WaterfallFailure, LoadableWithResult> {
        XMediatorLogger.info(Category.waterfallLogging) { "Resolve next phase: ${nextPhase.id}" }

        // The postbid request carries no prebid results, only empty lists, and uses stats re-read
        // at this point.
        val bidResults = BidResults(emptyList(), emptyList())
        val stats = statsRepository.getStats(placementId)
        val postbidResult = withContext(dispatchers.io) {
            waterfallRepository.fetchWaterfall(
                waterfallRequestFactory.createResultRequest(loadResult, nextPhase, bidResults, customProperties, stats)
            )
        }

        // Both an Error and a Success without a value count as failure. The earlier loadResult is
        // then reported unchanged and mainResolve's loadable is returned, or NoFill if it has
        // none.
        val nextPhaseData = postbidResult.value
        if (!postbidResult.isSuccess || nextPhaseData == null) {
            val errorMessage = if (postbidResult is Either.Error) postbidResult.error else null
            XMediatorLogger.warning(Category.waterfallLogging) { "Postbid request failed: $errorMessage." }
            XMediatorLogger.info(Category.waterfallLogging) { "Returning previous waterfall result" }

            loadResultNotifier.trackLoadResult(loadResult)

            val loadable = mainResolve.successLoadable
            val loadableResult = loadable?.let { LoadableWithResult(it, loadResult) }

            return when (loadableResult) {
                null -> WaterfallFailure.NoFill(loadResult).error()
                else -> loadableResult.success()
            }
        }

        // The postbid waterfall is resolved with no previous results and no fast phase, so its
        // LoadResult2 has an empty next-phase list.
        val nextPhaseResolve = runMainPhase(nextPhaseData, null)
        val finalResult = createResult(nextPhaseData, BASIC, nextPhaseResolve, FAST, null)
        // There are three outcomes. A postbid fill returns the postbid loadable. A postbid no-fill
        // after an earlier success returns the earlier loadable with loadResult. Otherwise the
        // result is NoFill(finalResult).
        return if (finalResult.hasSuccessInstance) {
            XMediatorLogger.info(Category.waterfallLogging) { "Postbid fill - Notifying matched - postbid phase loaded" }
            XMediatorLogger.debug(Category.waterfallLogging) { "Matched with postbidResult: $finalResult" }
            loadResultNotifier.trackLastLoadResult(finalResult.firstSuccess, finalResult)
            val loadable = nextPhaseResolve.successLoadable
            when (val loadableResult = loadable?.let {
                LoadableWithResult(
                    it,
                    finalResult
                )
            }) {
                // Reached when the result reports a success instance but the resolve has no
                // loadable. This is reported as an unexpected request error rather than a no-fill.
                null -> {
                    XMediatorLogger.error(Category.waterfallLogging) { "Postbid fill with loadable null" }
                    WaterfallFailure.RequestError(HttpError.Unexpected("Loadable null")).error()
                }

                else -> loadableResult.success()
            }
        } else {
            XMediatorLogger.info(Category.waterfallLogging) { "Postbid no-fill" }
            if (loadResult.hasSuccessInstance) {
                XMediatorLogger.info(Category.waterfallLogging) { "Notifying matched - main phase loaded" }
                XMediatorLogger.debug(Category.waterfallLogging) { "Matched with postbidResult: $finalResult" }
                // The earlier phase's first success is reported together with the postbid result,
                // while the returned value pairs the loadable with the earlier loadResult.
                loadResultNotifier.trackLastLoadResult(loadResult.firstSuccess, finalResult)

                return when (val result = mainResolve.successLoadable?.let {
                    LoadableWithResult(
                        it,
                        loadResult
                    )
                }) {
                    null -> {
                        XMediatorLogger.error(Category.waterfallLogging) { "Postbid no-fill - instance result with loadable null" }
                        WaterfallFailure.RequestError(HttpError.Unexpected("Loadable null")).error()
                    }

                    else -> result.success()
                }
            } else {
                XMediatorLogger.info(Category.waterfallLogging) { "Notifying unmatched" }
                XMediatorLogger.debug(Category.waterfallLogging) { "Unmatched with postbidResult: $finalResult" }

                loadResultNotifier.trackLastLoadResult(null, finalResult)

                WaterfallFailure.NoFill(finalResult).error()
            }
        }
    }

    /**
     * Writes a summary at info level and the instance names at debug level. Each line is prefixed
     * with ad type, lifecycle id and uuid.
     */
    private fun logWaterfallInstances(
        waterfall: Waterfall,
        instances: List<WaterfallAdapterConfiguration>?
    ) {
        fun instanceName(it: WaterfallAdapterConfiguration) = it.name
        fun fastInstanceName(it: WaterfallAdapterConfiguration) = it.name

        XMediatorLogger.info(Category.waterfallActions) {
            "(${adType.value}) (lid:${waterfall.adLifecycle.lifecycleId}) (${uuid}) Starting waterfall ${waterfall.id} with ${waterfall.instances.size} instances" +
                    (waterfall.fastImpressionInstances?.let { " and ${it.size} fast instances" } ?: "")
        }
        XMediatorLogger.debug(Category.waterfallActions) {
            "(${adType.value}) (lid:${waterfall.adLifecycle.lifecycleId}) (${uuid}) Waterfall instances [ ${waterfall.instances.joinToString(", ", transform = ::instanceName)} ]"
        }
        instances?.let {
            XMediatorLogger.debug(Category.waterfallActions) {
                "(${adType.value}) (lid:${waterfall.adLifecycle.lifecycleId}) (${uuid}) Waterfall fast impression instances [ ${it.joinToString(", ", transform = ::fastInstanceName)} ]"
            }
        }
    }

    /**
     * Builds a new resolver on each call, using the waterfall's server-bid caching flag, and
     * resolves data.instances as BASIC. Fill stats are then tracked, and the result is saved
     * unless it repeats the previous phase's loadable.
     */
    private suspend fun runMainPhase(
        data: Waterfall,
        mainResolve: WaterfallInstancesResult?
    ) = createInstanceCache(data.serverBidsInstanceCaching)
        .resolve(
            WaterfallResolveData(
                waterfall = data,
                instances = data.instances,
                previousResults = mainResolve,
                placementId = placementId,
                adType = adType,
                customProperties = customProperties,
                waterfallType = BASIC
            )
        )
        .also {
            // Fill stats are recorded only for a resolve with a success instance, with its latency
            // converted to whole milliseconds.
            it.instanceSuccess?.let { instance ->
                statsRepository.trackFill(
                    FillStats(
                        placementId = placementId,
                        auctionType = adType.value,
                        adProviderName = instance.information.name,
                        cpm = instance.ecpm,
                        loadTimeMs = instance.latency.inWholeMilliseconds
                    )
                )
            }
        }
        .also { resolve ->
            skipIfAlreadyCached(mainResolve, resolve, data)
        }

    /**
     * Resolves only the fast instance list, as FAST with no previous results. Any loadable found
     * is saved directly, with no already-cached check.
     */
    private suspend fun runFastInstances(
        data: Waterfall,
        instances: List<WaterfallAdapterConfiguration>,
    ) = createInstanceCache(data.serverBidsInstanceCaching)
        .resolve(
            data = WaterfallResolveData(
                waterfall = data,
                instances = instances,
                previousResults = null,
                placementId = placementId,
                adType = adType,
                customProperties = customProperties,
                waterfallType = FAST
            )
        )
        .also { resolve ->
            notifySaveAdInstance(resolve, data, FAST)
        }

    /**
     * Compares loadables with ==. If the fast pass returned loadable L and the main phase returns
     * L again, nothing is saved a second time. If the main phase returns M, M is saved as BASIC. A
     * null mainResolve always saves.
     */
    private suspend fun skipIfAlreadyCached(
        mainResolve: WaterfallInstancesResult?,
        resolve: WaterfallInstancesResult,
        data: Waterfall
    ) {
        if (mainResolve?.successLoadable != null && resolve.successLoadable == mainResolve.successLoadable) {
            XMediatorLogger.info(Category.adRepository) {
                "${adType.toLogPrefix(null)}(ap_resolver) Instance ignored because already cached = (iid:${resolve.instanceSuccess?.information?.id}) name: ${resolve.instanceSuccess?.information?.name}"
            }
            return
        }
        notifySaveAdInstance(resolve, data, BASIC)
    }

    /**
     * The saved result describes this resolve alone. Its phase is primary and the other phase is
     * the next phase with no instances. If toSavedInstance yields null, nothing reaches
     * adInstanceSaver.
     */
    private suspend fun notifySaveAdInstance(
        resolve: WaterfallInstancesResult,
        data: Waterfall,
        phaseType: PhaseType
    ) {
        resolve.successLoadable?.let { loadable ->
            val loadResult = when (phaseType) {
                BASIC -> createResult(data, BASIC, resolve, FAST, null)
                FAST -> createResult(data, FAST, resolve, BASIC, null)
            }
            LoadableWithResult(
                loadable = loadable,
                loadResult = loadResult
            ).toSavedInstance()?.let { adInstanceSaver.onAdCached(it) }
        }
    }

    /**
     * The primary resolve's internal results go to webBasicInstances and the next phase's go to
     * webNextPhaseInstances, using an empty list when that resolve is null.
     */
    private suspend fun createResult(
        data: Waterfall,
        phaseType: PhaseType,
        mainResolve: WaterfallInstancesResult,
        nextPhaseType: PhaseType,
        nextPhaseResolve: WaterfallInstancesResult?
    ): LoadResult2 {
        val bid = mainResolve.internalInstancesResult
        val nextPhaseWeb = nextPhaseResolve?.internalInstancesResult ?: emptyList()
        return internalLoadResultFactory.create(
            placementId = placementId,
            adType = adType,
            waterfall = data,
            customProperties = customProperties,
            webBasicInstances = bid,
            webNextPhaseInstances = nextPhaseWeb,
            phaseType = phaseType,
            nextPhaseType = nextPhaseType
        )
    }

    /**
     * A null caching flag is treated as false. Each call asks the factory for a new resolver.
     */
    private fun createInstanceCache(
        serverInstances: Boolean?
    ) = instanceResolverFactory.create(
        placementId,
        serverInstances ?: false
    )
}
