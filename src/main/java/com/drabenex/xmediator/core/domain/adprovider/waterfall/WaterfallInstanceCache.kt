/*
 * Keeps the running state of one waterfall pass: a queue of instances still to try, the instance
 * whose load is in progress, and a list of results in the order the attempts finished.
 * onLoadFailed always appends an AdapterError. When a toggle is on, it also keeps server-bidding
 * instances that failed with ALREADY_LOADED, tagged with this waterfall's origin. onInstanceLoaded
 * either appends a success or overwrites an earlier failed slot for the same instance; in that
 * case it records the load still in progress as skipped and clears currentLoad. findCachedInstance
 * asks the shared InstanceCache for a stored instance, under feature toggles. The results and
 * alreadyLoadedEntries lists have no locking here, while loadJobs and currentLoad use concurrent
 * types.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.actions.CurrentWaterfallInstance
import com.drabenex.xmediator.core.domain.waterfall.actions.BidInfo
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceKey
import com.drabenex.xmediator.core.domain.waterfall.actions.toInstanceKey
import com.drabenex.xmediator.core.domain.waterfall.actions.waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallResolveData
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.DiscardReason
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceWaterfallOrigin
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import com.drabenex.xmediator.core.domain.waterfall.entities.result.PhaseType
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.collections.ArrayDeque
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job

internal class WaterfallInstanceCache(
    waterfallResolveData: WaterfallResolveData,
    private val configCacheService: InstanceCache,
) {
    val loadJobs = ConcurrentHashMap<String, Job>()
    /**
     * Holds the instance whose load is running. onInstanceLoaded compares its configuration id
     * with the loaded one, and resets it to null after recording it as skipped.
     */
    val currentLoad = AtomicReference<CurrentWaterfallInstance?>(null)
    /**
     * Built once, in the resolved order, with a null origin on each entry, meaning none of them
     * came from another waterfall.
     */
    val pendingQueue = ArrayDeque(waterfallResolveData.instances.map { BidInfo(it, null) })
    /**
     * Holds one entry per finished attempt. An AdapterError entry can later be overwritten in
     * place by a success for the same instance, so positions stay stable.
     */
    val results = ArrayList<AdapterLoadResult2>()

    /**
     * These three ids are stamped into the origin built by attachOutcome; lifecycleId is also the
     * fallback lifecycle when building instance keys.
     */
    private val waterfallId = waterfallResolveData.waterfall.id
    private val sessionId = waterfallResolveData.placementId
    private val lifecycleId = waterfallResolveData.waterfall.adLifecycle.lifecycleId

    var pendingEntry: BidInfo? = null
    var pendingSuccess: AdapterLoadResult.Success? = null
    val alreadyLoadedEntries = ArrayList<BidInfo>()
    val phaseType: PhaseType = waterfallResolveData.waterfallType

    fun onLoadFailed(failure: AdapterLoadResult.Failure) {
        val instanceInformation = failure.resolutionInfo.toInformation()
        // A failure lands in alreadyLoadedEntries only if all of these hold: the toggle is on, the
        // error is RequestFailed named exactly ALREADY_LOADED, and the configuration is server
        // bidding. The AdapterError below is recorded in every case.
        if (XMediatorToggles.isInstanceCachingAlreadyLoadedEnabled()) {
            val reqfailed = failure.adapterLoadError
            if (reqfailed is AdapterLoadError.RequestFailed && reqfailed.errorName == "ALREADY_LOADED") {
                val info = failure.resolutionInfo
                if (info.configuration.isServerBidding) alreadyLoadedEntries.add(attachOutcome(info, DiscardReason.ALREADY_LOADED))
            }
        }
        val adapterLoadError = failure.adapterLoadError
        val instanceError = adapterLoadError.toInstanceError()
        // Converts the latency to a Duration, so 350 millis becomes 350 ms.
        val latency = failure.latency.millis.toDuration(DurationUnit.MILLISECONDS)
        val failed = AdapterLoadResult2.AdapterError(instanceInformation, latency, instanceError)
        results += failed
    }

    /**
     * Returns null when caching is off, when the X3M-only toggle is on and the entry is not X3M,
     * or when the entry is null. Otherwise it returns the resolutionInfo held by getOrCreate for
     * the entry's ecpm and priority, which may itself be null.
     */
    fun findCachedInstance(entry: BidInfo?): BidInfo? =
        if (XMediatorToggles.isInstanceCachingEnabled()) {
            val x3mOnly = XMediatorToggles.isInstanceCachingX3MOnlyEnabled()
            // With x3mOnly false the mediation key is not checked; with it true, a null entry
            // compares unequal to X3M and falls to the null branch.
            if (!x3mOnly || entry?.configuration?.mediationKey == MediationKey.X3M) {
                entry?.let { current ->
                    val cached = configCacheService.getOrCreate(InstanceValue(current.configuration.ecpm, current.configuration.priority))?.resolutionInfo
                    XMediatorLogger.debug(Category.waterfall) {
                        "Instance cache -> find: ${cached?.configuration?.name}/${cached?.configuration?.ecpm} better than ${current.configuration.name}/${current.configuration.ecpm})"
                    }
                    cached
                }
            } else {
                null
            }
        } else {
            null
        }

    fun onInstanceLoaded(success: AdapterLoadResult.Success, endTime: Long) {
        val cur = currentLoad.get()
        val id = success.resolutionInfo.configuration.id
        // A success for the instance currently loading is simply appended and currentLoad is left
        // untouched.
        if (cur != null && cur.waterfallInstanceResolutionInfo.configuration.id == id) {
            results += success.toInfo()
        } else {

            var loadFound = false
            for (i in results.indices) {
                val result = results[i]
                loadFound =
                    (if (XMediatorToggles.isInstanceCachingEnabled()) {
                        success.resolutionInfo.toInstanceKey(lifecycleId).key == WaterfallInstanceKey(
                            result.information.id, result.information.origin?.lifecycleId ?: lifecycleId
                        ).key
                    } else {
                        success.resolutionInfo.configuration.id == result.information.id
                    }) && result is AdapterLoadResult2.AdapterError
                if (loadFound) {
                    // Keeps the failed attempt's latency rather than the success's own, and only
                    // the first matching slot is replaced because of the break below.
                    results[i] = success.toInfo().copy(
                        latency = (result as AdapterLoadResult2.AdapterError).latency
                    )
                    // The load still in progress is recorded as skipped once a failed slot is replaced.
                    currentLoad.get()?.let {
                        // The skipped entry's latency is endTime minus the load's start, so start
                        // 1000 and end 1600 give 600 ms.
                        val failed = AdapterLoadResult2.AdapterError(
                            it.waterfallInstanceResolutionInfo.toInformation(),
                            (endTime - it.startTime).toDuration(DurationUnit.MILLISECONDS),
                            InstanceError.Skipped("previous_instance_loaded")
                        )
                        results += failed
                        currentLoad.set(null)
                    }
                    break
                }
            }

            // If no failed slot matched, the success is appended anyway and the event is logged.
            if (!loadFound) {
                XMediatorLogger.debug(Category.waterfall) { "adding success instance without current instance" }
                results += success.toInfo()
            }
        }
    }

    /**
     * An entry that already has an origin is returned unchanged, so instances from another
     * waterfall keep their own ids. Otherwise a new entry gets this waterfall's ids and the reason
     * as its type.
     */
    private fun attachOutcome(entry: BidInfo, reason: DiscardReason): BidInfo =
        if (entry.origin != null) entry
        else BidInfo(
            configuration = entry.configuration,
            origin = InstanceWaterfallOrigin(
                placementId = sessionId,
                waterfallId = waterfallId,
                lifecycleId = lifecycleId,
                type = reason
            )
        )
}
