/*
 * Runs the instances of one waterfall. The context picks a load strategy from the ad type and
 * creates InstanceResolvers. Each resolver takes entries from a WaterfallInstanceCache queue,
 * launches one Waterfall step per instance, and reads the outcomes its callbacks post to a
 * channel, one at a time. The first success ends the walk. A hard failure tears its step down; a
 * soft one leaves it running. After the walk, leftover loads are cancelled and unloaded entries
 * are reported as Unused. With caching on, unloaded server-bidding entries go back to the instance
 * cache, and the min CPM is set from the success.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.cache.InstanceCacheFactory
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.TimeMeasurementProvider
import com.drabenex.xmediator.core.domain.core.TimeoutTimer
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterCreationParams
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoadStrategy
import com.drabenex.xmediator.core.domain.waterfall.actions.AlternateLoadStrategy
import com.drabenex.xmediator.core.domain.waterfall.actions.BannerLoadStrategy
import com.drabenex.xmediator.core.domain.waterfall.actions.BidInfo
import com.drabenex.xmediator.core.domain.waterfall.actions.CurrentWaterfallInstance
import com.drabenex.xmediator.core.domain.waterfall.actions.RewardedLoadStrategy
import com.drabenex.xmediator.core.domain.waterfall.actions.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallActionCallbacks
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstancesResult
import com.drabenex.xmediator.core.domain.waterfall.actions.toInstanceKey
import com.drabenex.xmediator.core.domain.waterfall.actions.waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallResolveData
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import android.app.Activity
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Walks the instances of one waterfall for a placement: each instance is loaded through its
 * network within its own timeout, in order, until one fills.
 */
internal class AdLoadingContext(
    private val adapterCreationParams: AdapterCreationParams,
    private val instanceCacheFactory: InstanceCacheFactory,
    private val timeProvider: TimeMeasurementProvider,
    private val uuid: String,
    private val adType: AdType,
    private val bannerSize: Banner.Size?,
) {

    /**
     * Chosen once per context and shared by every step it creates. A banner with no size uses
     * Phone.
     */
    private val loadStrategy = when (adType) {
        AdType.BANNER -> BannerLoadStrategy(bannerSize ?: Banner.Size.Phone)
        AdType.INTERSTITIAL -> AlternateLoadStrategy()
        AdType.REWARDED -> RewardedLoadStrategy()
        AdType.APP_OPEN -> AdapterLoadStrategy()
    }

    /**
     * With serverBidsInstanceCaching on, server-bid instances left over from earlier waterfalls
     * may take the place of a worse instance, and this waterfall's unused ones are kept for later.
     */
    fun create(placementId: String, serverBidsInstanceCaching: Boolean) =
        InstanceResolver(placementId, serverBidsInstanceCaching)

    /**
     * Inner class, so it reads the context's creation params, factory, time provider, uuid and ad
     * type.
     */
    inner class InstanceResolver(
        private val placementId: String,
        private val serverBidsInstanceCaching: Boolean,
    ) {
        // Created when the resolver is built and kept across its resolve calls, so the min CPM and
        // kept instances carry over from one waterfall to the next.
        private val instanceCache = instanceCacheFactory.createInstanceCache(adType, bannerSize)

        /**
         * A hard failure ends an instance; a soft timeout only moves the walk on, and a late fill
         * of that instance still wins.
         */
        private inner class Outcome(val key: String, val result: AdapterLoadResult, val soft: Boolean)

        // resolve returns only once every launched load job has finished or been cancelled; the
        // cancellations after the loop make that quick.
        suspend fun resolve(data: WaterfallResolveData): WaterfallInstancesResult = coroutineScope {
            val state = WaterfallInstanceCache(data, instanceCache)
            val lifecycleId = data.waterfall.adLifecycle.lifecycleId
            // Unlimited capacity, so trySend from the callbacks never fails or suspends, whatever
            // thread they run on.
            val outcomes = Channel<Outcome>(Channel.UNLIMITED)
            // Keyed like loadJobs, so a hard failure or the cleanup runs execute() on the step
            // that loaded that instance.
            val steps = HashMap<String, Waterfall>()
            var winner: AdapterLoadResult.Success? = null

            // Returns false only when the pending queue is empty.
            fun startNext(): Boolean {
                val entry = state.pendingQueue.removeFirstOrNull() ?: return false
                // A better cached instance is loaded first; the entry waits for its turn.
                val bidInfo = (if (serverBidsInstanceCaching) state.findCachedInstance(entry) else null)
                    ?.also { state.pendingQueue.addFirst(entry) } ?: entry
                // The key ties together the steps, loadJobs and outcomes of one instance within
                // this lifecycle.
                val key = bidInfo.toInstanceKey(lifecycleId).key
                val step = createStep()
                steps[key] = step
                // Set before the launch, so a callback that fires right away is already seen as
                // the current instance.
                state.currentLoad.set(CurrentWaterfallInstance(bidInfo, timeProvider.now()))
                // The callbacks only post outcomes; every state change happens in the loop below.
                val callbacks = object : WaterfallActionCallbacks {
                    override fun onSuccess(paramSuccess: AdapterLoadResult.Success) {
                        outcomes.trySend(Outcome(key, paramSuccess, soft = false))
                    }

                    override fun onFailure(paramFailure: AdapterLoadResult.Failure) {
                        outcomes.trySend(Outcome(key, paramFailure, soft = false))
                    }

                    // notifyFailure marks the outcome soft: the walk moves on, but the load keeps
                    // running.
                    override fun notifyFailure(paramFailure: AdapterLoadResult.Failure) {
                        outcomes.trySend(Outcome(key, paramFailure, soft = true))
                    }
                }
                state.loadJobs[key] = launch {
                    step.loadAdapter(
                        bidInfo,
                        callbacks,
                        TimeoutTimer(bidInfo.configuration.timeout),
                        TimeoutTimer(Duration(InitializationState.timeouts.initTimeout)),
                        data.customProperties,
                    )
                }
                return true
            }

            // While an instance is current, wait. Otherwise start the next one. With the queue
            // empty, keep waiting while soft-timed-out loads run. Example: A times out softly, so
            // B starts; if A fills before B, A wins and B is cancelled below. With nothing
            // current, queued or running, the loop exits without receiving.
            while (state.currentLoad.get() != null || startNext() || state.loadJobs.isNotEmpty()) {
                val outcome = outcomes.receive()
                // Decides whether this outcome may advance the walk. Outcomes of earlier
                // instances, already given up on, may still arrive.
                val isCurrent = state.currentLoad.get()?.waterfallInstanceResolutionInfo
                    ?.toInstanceKey(lifecycleId)?.key == outcome.key
                when (val result = outcome.result) {
                    is AdapterLoadResult.Success -> {
                        // Removed without cancel or execute, so the cleanup below leaves the
                        // winning load alone.
                        state.loadJobs.remove(outcome.key)
                        state.onInstanceLoaded(result, timeProvider.now())
                        state.currentLoad.set(null)
                        winner = result
                        break
                    }

                    is AdapterLoadResult.Failure -> {
                        // A soft failure leaves the job and step in place, so a late success from
                        // them can still win.
                        if (!outcome.soft) {
                            state.loadJobs.remove(outcome.key)?.cancel()
                            steps.remove(outcome.key)?.execute()
                        }
                        // Only the current instance's failure is recorded and frees the walk. A
                        // later hard failure of an instance that already timed out softly is only
                        // torn down.
                        if (isCurrent) {
                            state.onLoadFailed(result)
                            state.currentLoad.set(null)
                        }
                    }
                }
            }

            // Loads still running (soft timeouts) lose to the winner and are torn down.
            state.loadJobs.forEach { (key, job) -> job.cancel(); steps[key]?.execute() }
            // Emptied so the loop condition and later reads see no running loads.
            state.loadJobs.clear()

            // Entries never started, because the walk ended first.
            val unused = state.pendingQueue.toList()
            // Recorded results come first, then one Unused entry per unstarted instance.
            val results = state.results + unused.map { AdapterLoadResult2.Unused(it.toInformation()) }
            // The success is the first AdapterInfo among the results, or null when nothing filled.
            val success = results.filterIsInstance<AdapterLoadResult2.AdapterInfo>().firstOrNull()
            if (serverBidsInstanceCaching) {
                // Unstarted server-bidding entries plus the entries already loaded are kept for
                // later waterfalls.
                keepUnusedInstances(unused.filter { it.configuration.isServerBidding } + state.alreadyLoadedEntries)
            }
            // Set to the success's eCPM, or null on no fill.
            instanceCache.setMinCpm(success?.ecpm)
            XMediatorLogger.debug(Category.waterfall) {
                "($uuid) $placementId ${data.waterfallType} resolved: ${success?.information?.name ?: "no fill"}"
            }
            // Both winner fields are null when no instance filled.
            WaterfallInstancesResult(results, success, winner?.resolutionInfo, winner)
        }

        private fun keepUnusedInstances(entries: List<BidInfo>) {
            // Each entry is wrapped with a value made from its configured eCPM and priority before
            // being handed to the instance cache.
            instanceCache.removeInstances(
                ArrayList(entries.map {
                    CacheableConfiguration(it, InstanceValue(it.configuration.ecpm, it.configuration.priority))
                })
            )
        }
    }

    /**
     * A new Waterfall for every instance. The activity current at that moment is held only through
     * a WeakReference, so a step does not keep it from being collected.
     */
    private fun createStep() = with(adapterCreationParams) {
        Waterfall(
            uuid = uuid,
            cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
            dispatchers = dispatchers,
            application = application,
            activityWeakReference = WeakReference<Activity>(activityProvider.provide()),
            loadableFactory = loadStrategy,
            timeProvider = timeProvider,
            networkMappingService = networkMappingService,
            mediationAdapterUpdateService = mediationAdapterUpdateService,
        )
    }
}
