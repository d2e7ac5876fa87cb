/*
 * Sends LevelPlay impression data to the banner adapter whose load produced the same auction id.
 * Adapters register after loading and unregister on destroy. Each entry is removed once its
 * impression is delivered.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object LevelPlayBannerHandler {

    private var listeners = ConcurrentHashMap<String, WeakReference<LevelPlayBannerAdapter>>()

    fun registerForImpression(auctionId: String, adapter: LevelPlayBannerAdapter) {
        listeners[auctionId] = WeakReference(adapter)
    }

    fun unregister(adapter: LevelPlayBannerAdapter) {
        listeners.iterator().also { iterator ->
            while (iterator.hasNext()) {
                // Compares by identity of the referenced adapter; entries whose adapter was
                // collected are left in place.
                if (iterator.next().value.get() == adapter) iterator.remove()
            }
        }
    }

    fun onAdImpression(impressionData: LevelPlayImpressionData) {
        // If the adapter was garbage collected, the entry is still removed and nothing is called.
        listeners.remove(impressionData.auctionId)?.get()?.onAdImpression(impressionData)
    }
}
