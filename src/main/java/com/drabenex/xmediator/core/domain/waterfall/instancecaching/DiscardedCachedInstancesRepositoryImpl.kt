/*
 * Keeps a thread-safe queue of discarded cached instances: setInstances appends a batch, and
 * getInstances drains everything queued so far into a new list and logs a report of it. The queue
 * is shared by writers and the reader, and draining runs until the queue is empty, so an instance
 * added while draining can land in the current report or the next one. When the instance caching
 * toggle is off, getInstances returns null and leaves the queue as it is.
 */
package com.drabenex.xmediator.core.domain.waterfall.instancecaching

import com.drabenex.xmediator.core.domain.cache.InstanceCacheLog
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.util.concurrent.ConcurrentLinkedQueue

internal class DiscardedCachedInstancesRepositoryImpl : InstanceCacheStore {

    /**
     * Entries stay here until a getInstances call made with the toggle on removes them.
     */
    private val discardedInstances = ConcurrentLinkedQueue<DiscardedCachedInstance>()

    override fun setInstances(discardedInstances: ArrayList<DiscardedCachedInstance>) {

        // An empty batch is only logged at debug level; nothing is queued.
        if (discardedInstances.isEmpty()) {
            XMediatorLogger.debug(InstanceCacheLog.TAG) { noDiscardedInstancesToAddMessage() }
        } else {
            XMediatorLogger.info(InstanceCacheLog.TAG) { addingMessage(discardedInstances) }
            // Appends in batch order after anything already queued; duplicates are kept.
            this.discardedInstances.addAll(discardedInstances)
        }
    }

    override fun getInstances(): ArrayList<DiscardedCachedInstance>? {

        // Null here differs from the empty list returned when the toggle is on but nothing is
        // queued.
        if (!XMediatorToggles.isInstanceCachingEnabled()) return null

        // Drains the queue so each discarded instance is reported only once
        val result = ArrayList<DiscardedCachedInstance>()
        while (discardedInstances.isNotEmpty()) {
            // poll can still return null if another thread emptied the queue after the isNotEmpty
            // check, so null results are skipped.
            val item = discardedInstances.poll()
            if (item != null) result.add(item)
        }

        // Logging runs after draining, so the report matches the returned list exactly.
        logReport(result)

        return result
    }

    private fun logReport(discardedCachedInstances: ArrayList<DiscardedCachedInstance>) {

        if (discardedCachedInstances.isEmpty()) {
            XMediatorLogger.debug(InstanceCacheLog.TAG) { noDiscardedInstancesFoundMessage() }
        } else {
            XMediatorLogger.info(InstanceCacheLog.TAG) { reportingMessage(discardedCachedInstances) }
        }
    }

    companion object {

        /**
         * Example: two instances give "Reporting 2 discarded instances: [id=a, ...], [id=b, ...]",
         * joined by the default ", " separator.
         */
        private fun reportingMessage(result: ArrayList<DiscardedCachedInstance>) =
            "Discarded cached instances repository - Reporting ${result.size} discarded instances: " +
                    result.joinToString(transform = ::describeReportedInstance)

        private fun describeReportedInstance(it: DiscardedCachedInstance) =
            "[id=${it.id}, lossEcpm=${it.lossEcpm}, notifyParams=${it.notifyParams}]"

        private fun addingMessage(discardedInstances: ArrayList<DiscardedCachedInstance>) =
            "Discarded cached instances repository - Adding ${discardedInstances.size} discarded instances: " +
                    discardedInstances.joinToString(transform = ::describeAddedInstance)

        private fun describeAddedInstance(it: DiscardedCachedInstance) =
            "[id=${it.id}, lossEcpm=${it.lossEcpm}, notifyParams=${it.notifyParams}]"

        private fun noDiscardedInstancesFoundMessage() =
            "Discarded cached instances repository - No discarded instances found."

        private fun noDiscardedInstancesToAddMessage() =
            "Discarded cached instances repository - No discarded instances to add."
    }
}
