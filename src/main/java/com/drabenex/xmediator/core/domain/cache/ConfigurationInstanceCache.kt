/*
 * Caches server-bidding waterfall configurations in a shared ordered set, so a later request can
 * take the first entry when the request's value does not exceed it. removeInstances adds the
 * server-bidding configurations and trims the set to sizeLimit. It queues the other configurations
 * and the trimmed entries as discard candidates, skipping those whose origin type is
 * ALREADY_LOADED. setMinCpm later turns the queued candidates into DiscardedCachedInstance records
 * carrying that eCPM and passes them to the store. getOrCreate locks on this object, while the
 * other methods rely on the concurrent collections alone.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.actions.BidInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.DiscardReason
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCacheStore
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentLinkedQueue

internal class ConfigurationInstanceCache(
    private val configurationCache: SortedCache<CacheableConfiguration>,
    private val discardedCachedInstancesRepository: InstanceCacheStore,
    private val sizeLimit: Int
) : InstanceCache {

    /**
     * Filled only by reportDiscarded and emptied only by setMinCpm, so candidates from several
     * removeInstances calls build up until an eCPM arrives.
     */
    private val discardedQueue: ConcurrentLinkedQueue<BidInfo> = ConcurrentLinkedQueue()

    override fun getOrCreate(instanceValue: InstanceValue): CacheableConfiguration? {
        // Compares the request against the head's configuration eCPM and priority; an empty cache,
        // or a request comparing greater than the head, logs and returns null without removing
        // anything.
        return synchronized(this) {
            configurationCache.items
                .firstOrNull()
                .also { if (it == null) {
                    logNotBetter(null, instanceValue)
                    return@synchronized null
                } else {
                    if (instanceValue > InstanceValue(
                            it.resolutionInfo.configuration.ecpm,
                            it.resolutionInfo.configuration.priority
                        )) {
                        logNotBetter(it, instanceValue)
                        return@synchronized null
                    }
                }
            }
            // Reached only when the request is not greater than the head; poll removes the first
            // entry in the set's ordering.
            configurationCache.poll()
                .also { logPeekValue(it, instanceValue) }
        }
    }

    /**
     * Returns whether addAll changed the set; with the toggle off nothing is cached, trimmed or
     * queued, and the result is false.
     */
    override fun removeInstances(waterfallConfigurations: ArrayList<CacheableConfiguration>): Boolean {
        if(!XMediatorToggles.isInstanceCachingEnabled()) {
            return false
        }

        // Server-bidding configurations go to the cache; all others become discard candidates
        // under the NonCacheable trigger.
        val (cacheables, nonCacheables) = waterfallConfigurations.partition { it.resolutionInfo.configuration.isServerBidding }

        val added = if(cacheables.isEmpty()) {
            log("No configurations to add.")
            false
        } else {
            log("Before adding, cache is ${configurationCache.size()}/$sizeLimit")
            logAdding(cacheables)
            // Entries comparing equal to existing ones are not added to the set, so this is false
            // when every entry was a duplicate.
            val added = configurationCache.addAll(cacheables)
            log("After adding, cache is ${configurationCache.size()}/$sizeLimit")
            added
        }

        reportDiscarded(nonCacheables, "NonCacheable")

        // Trimming runs even when nothing was added; for example, sizeLimit 3 with 5 entries
        // removes the last two in order and reports them under SizeLimit. The set is shared per
        // target, so entries placed by another instance can be trimmed here.
        val toDiscard = configurationCache.removeExcess(sizeLimit)
        reportDiscarded(toDiscard, "SizeLimit")

        return added
    }

    /**
     * Snapshot in cache order; partner comes from the configuration name, while eCPM and priority
     * come from instanceValue rather than the configuration values that getOrCreate compares.
     */
    override fun getCachedInstances(): List<CacheInfo> {
        return configurationCache.items.toList().map { value ->
            CacheInfo(
                value.resolutionInfo.configuration.id,
                value.resolutionInfo.configuration.name,
                value.instanceValue.ecpm,
                value.instanceValue.priority
            )
        }
    }

    /**
     * A toggle that is off or a null minCpm returns early and leaves the queue intact for a later
     * call; otherwise every queued candidate is reported with this minCpm, not its own eCPM.
     */
    override fun setMinCpm(minCpm: Float?) {
        if(!XMediatorToggles.isInstanceCachingEnabled()) {
            XMediatorLogger.debug(InstanceCacheLog.TAG) { toggleOffMessage() }
            return
        }

        if (minCpm == null) {
            XMediatorLogger.debug(InstanceCacheLog.TAG) { nullEcpmMessage() }
            return
        }

        val discarded = discardedQueue.toList().map { config ->
            DiscardedCachedInstance(
                config.configuration.id,
                minCpm,
                config.configuration.notifyParams
            )
        }

        discardedQueue.clear()
        discardedCachedInstancesRepository.setInstances(ArrayList(discarded))
    }

    /**
     * Works on each entry's resolutionInfo; an entry with a null origin is never treated as
     * already loaded, so it is queued.
     */
    private fun reportDiscarded(list: List<CacheableConfiguration>, trigger: String) {
        if (list.isEmpty()) {
            log("No discarded instances to report for trigger: $trigger")
            return
        }

        log("${list.size} discarded instances candidates to be reported for trigger: $trigger")

        list.map { it.resolutionInfo }.let {
            val toDiscard = it.filterNot { result ->
                if (result.origin?.type == DiscardReason.ALREADY_LOADED) {
                    XMediatorLogger.debug(InstanceCacheLog.TAG) { discardMessage(result) }
                    true
                } else false
            }

            if(toDiscard.isNotEmpty()) {
                log("Adding to discarded list: ${toDiscard.joinToString(",", "[", "]") { instanceLabel(it) }}")
                discardedQueue.addAll(toDiscard)
            } else {
                log("No instances to discard")
            }
        }
    }

    private fun logAdding(
        list: List<CacheableConfiguration>
    ) {
        log("adding ${list.size} instances ${list.joinToString(" | ") { describeEntry(it) }}")
    }

    private fun logNotBetter(cached: CacheableConfiguration?, instanceValue: InstanceValue) {
        cached?.let {
            val value = InstanceValue(
                ecpm = it.resolutionInfo.configuration.ecpm,
                priority = it.resolutionInfo.configuration.priority
            )
            log("peekValue ${it.resolutionInfo.configuration.name}/$value not better than $instanceValue")
        } ?: log("Cache is empty, not better than $instanceValue")
    }

    private fun logPeekValue(
        item: CacheableConfiguration?,
        instanceValue: InstanceValue
    ) {
        val message = "peekValue ${item?.resolutionInfo?.configuration?.name}/${item?.let {
            InstanceValue(
                ecpm = it.resolutionInfo.configuration.ecpm,
                priority = it.resolutionInfo.configuration.priority
            )
        }} ${if (item != null) "found" else "no found"} better than $instanceValue"
        log(message)
    }

    private fun log(message: String) {
        XMediatorLogger.info(InstanceCacheLog.TAG) { prefix(this) + message + " " }
    }

    /**
     * Uses the shared set's name, for example "Rewarded_Config -> ", so logs from every instance
     * on the same target carry the same prefix.
     */
    private fun prefix(instanceCache: ConfigurationInstanceCache): String {
        return "${instanceCache.configurationCache.name} -> "
    }

    companion object {
        private fun instanceLabel(it: BidInfo): String {
            return "${it.configuration.id}:${it.configuration.name}"
        }

        private fun describeEntry(it: CacheableConfiguration): String {
            // String concatenation prints null when the origin or its type is absent.
            return it.resolutionInfo.configuration.name + '-' + it.resolutionInfo.origin?.type?.label + " : " + it.resolutionInfo.configuration.ecpm
        }

        private fun discardMessage(result: BidInfo): String = StringBuilder()
            .append("Won't discard ")
            .append(result.configuration.name)
            .append(" because of already loaded")
            .toString()

        private fun toggleOffMessage() = "Won't report discarded instances, toggle is off."

        private fun nullEcpmMessage() = "Won't report discarded instances, success ecpm is null."
    }
}
