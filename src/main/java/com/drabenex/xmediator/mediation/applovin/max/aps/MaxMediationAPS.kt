/*
 * Holds APS bid responses or errors passed in from outside, keyed by slot id, until the adapter
 * collects them. Each setter stores a tagged pair, and popResponseFor takes it out.
 */
package com.drabenex.xmediator.mediation.applovin.max.aps

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.aps
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

object MaxMediationAPS {
    /**
     * Each value pairs a tag with its payload. A later set for the same slot replaces the earlier
     * entry, whether that was an error or a response.
     */
    private val pendingResponses = ConcurrentHashMap<String, Pair<String, Any>>()

    @JvmStatic
    fun setAdError(slotId: String, error: Any) {
        XMediatorLogger.info(Category.aps) { "APS setAdError for slotId $slotId" }
        pendingResponses[slotId] = "amazon_ad_error" to error
    }

    @JvmStatic
    fun setAdResponse(slotId: String, response: Any) {
        XMediatorLogger.info(Category.aps) { "APS setAdResponse for slotId $slotId" }
        pendingResponses[slotId] = "amazon_ad_response" to response
    }

    /**
     * The entry is removed as it is returned, so it is used only once. Returns null when nothing
     * was set for the slot.
     */
    internal fun popResponseFor(slotId: String): Pair<String, Any>? {
        return pendingResponses.remove(slotId)
    }
}
