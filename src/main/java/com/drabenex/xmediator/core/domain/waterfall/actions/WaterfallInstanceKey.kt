/*
 * Builds one string key by concatenating id and lifecycleId.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

internal class WaterfallInstanceKey(id: String, lifecycleId: String?) {
    /**
     * Example: id "a1", lifecycleId "L7" gives "a1L7"; null lifecycleId gives "a1".
     */
    val key = "$id${lifecycleId ?: ""}"
}
