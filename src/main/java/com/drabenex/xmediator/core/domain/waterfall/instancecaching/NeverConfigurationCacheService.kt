/*
 * Implements InstanceCache for a mode that never serves cached instances: getOrCreate always
 * returns null and getCachedInstances always returns an empty list. It does keep a record of
 * configurations removed from a waterfall: removeInstances queues their bid info, and a later
 * setMinCpm drains that queue, stamps every entry with the success eCPM and hands the batch to the
 * discarded-instances store. With the instance caching toggle off, both writing methods only log.
 */
package com.drabenex.xmediator.core.domain.waterfall.instancecaching

import com.drabenex.xmediator.core.domain.cache.CacheInfo
import com.drabenex.xmediator.core.domain.cache.InstanceCacheLog
import com.drabenex.xmediator.core.domain.waterfall.actions.BidInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.DiscardReason
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.util.concurrent.ConcurrentLinkedQueue

internal class NeverConfigurationCacheService(
    private val discardedCachedInstancesRepository: InstanceCacheStore,
) : InstanceCache {

    /**
     * Builds up across removeInstances calls until a setMinCpm with the toggle on and a non-null
     * eCPM drains it.
     */
    private val pendingInstances = ConcurrentLinkedQueue<BidInfo>()

    override fun getOrCreate(instanceValue: InstanceValue): CacheableConfiguration? {
        XMediatorLogger.debug(InstanceCacheLog.TAG) { popBestLogMessage() }
        return null
    }

    override fun removeInstances(waterfallConfigurations: ArrayList<CacheableConfiguration>): Boolean {
        XMediatorLogger.debug(InstanceCacheLog.TAG) { addLogMessage() }

        // With the toggle off nothing is queued and false is returned.
        if (!XMediatorToggles.isInstanceCachingEnabled()) {
            XMediatorLogger.debug(InstanceCacheLog.TAG) { skipAddMessage() }
            return false
        }

        // Example: three configurations, one with origin type ALREADY_LOADED, queue two bid infos
        // and return true; a null origin passes the filter; addAll returns false when the filtered
        // list is empty.
        return waterfallConfigurations
            .map { it.resolutionInfo }
            .filterNot { it.origin?.type == DiscardReason.ALREADY_LOADED }
            .let { pendingInstances.addAll(it) }
    }

    override fun getCachedInstances(): List<CacheInfo> {
        XMediatorLogger.debug(InstanceCacheLog.TAG) { getAllLogMessage() }
        return emptyList()
    }

    /**
     * Example: after removeInstances queued ids a and b, setMinCpm(1.5f) sends [a, 1.5] and [b,
     * 1.5] to the store; a second call finds the queue empty and passes an empty list, which the
     * store only logs.
     */
    override fun setMinCpm(successEcpm: Float?) {
        XMediatorLogger.debug(InstanceCacheLog.TAG) { reportLogMessage() }

        // Toggle off leaves pending instances queued for a later call.
        if (!XMediatorToggles.isInstanceCachingEnabled()) {
            XMediatorLogger.debug(InstanceCacheLog.TAG) { skipReportMessage() }
            return
        }

        // A null eCPM also leaves the queue untouched, as there is no loss value to stamp on the
        // entries.
        if (successEcpm == null) {
            XMediatorLogger.debug(InstanceCacheLog.TAG) { skipReportNullEcpmMessage() }
            return
        }

        // pendingInstances is drained here, so each instance added so far is reported once, with
        // the successEcpm of the call that takes it.
        generateSequence { pendingInstances.poll() }
            .toList()
            .map { it.configuration }
            .map { DiscardedCachedInstance(it.id, successEcpm, it.notifyParams) }
            .let { ArrayList(it) }
            .let { discardedCachedInstancesRepository.setInstances(it) }
    }

    companion object {

        private fun addLogMessage() =
            "NeverConfigurationCacheService.add"

        private fun skipAddMessage() =
            "Won't add discarded instances, toggle is off."

        private fun getAllLogMessage() =
            "NeverConfigurationCacheService.getAll"

        private fun popBestLogMessage() =
            "NeverConfigurationCacheService.popBest"

        private fun reportLogMessage() =
            "NeverConfigurationCacheService.reportDiscardedInstances"

        private fun skipReportMessage() =
            "Won't report discarded instances, toggle is off."

        private fun skipReportNullEcpmMessage() =
            "Won't report discarded instances, success ecpm is null."
    }
}
