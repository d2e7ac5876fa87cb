/*
 * Keeps at most one eCPM callback per placement id in a concurrent map. subscribe replaces any
 * earlier callback, notifiedUpdate runs the current one or does nothing, and unsubscribe drops it.
 */
package com.weldedor.android.xmediator.core.domain.context

import java.util.concurrent.ConcurrentHashMap

internal class NotifiedEcpmService(
    private val mutableMap: ConcurrentHashMap<String, (ecpm: Float) -> Unit> = ConcurrentHashMap()
) {

    fun notifiedUpdate(placementId: String, ecpm: Float) {
        val subscriber = mutableMap[placementId]
        subscriber?.invoke(ecpm)
    }

    fun subscribe(placementId: String, function: (ecpm: Float) -> Unit) {
        mutableMap[placementId] = function
    }

    fun unsubscribe(placementId: String) {
        mutableMap.remove(placementId)
    }
}
