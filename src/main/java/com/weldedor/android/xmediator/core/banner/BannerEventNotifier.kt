/*
 * Fans banner events out to every registered BannerAds.Listener, and is itself such a listener so
 * it can be handed to banners. Each add, remove and dispatch is launched on mainContext, so calls
 * return at once and the set is only touched there. With the default Main dispatcher these blocks
 * run one at a time on the main thread.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class BannerEventNotifier(
    private val mainContext: CoroutineContext = Dispatchers.Main
) : BannerAds.Listener {

    /**
     * A set, so registering the same listener twice still delivers each event to it once.
     */
    internal val listeners = mutableSetOf<BannerAds.Listener>()

    fun addListener(listener: BannerAds.Listener) {
        runOnMainThread {
            listeners.add(listener)
        }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnMainThread {
            listeners.forEach { it.onLoaded(placementId, loadResult) }
        }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnMainThread {
            listeners.forEach { it.onImpression(placementId, impressionData) }
        }
    }

    override fun onClicked(placementId: String) {
        runOnMainThread {
            listeners.forEach { it.onClicked(placementId) }
        }
    }

    /**
     * Removal is queued like everything else, so an event dispatched just before this call still
     * reaches the listener.
     */
    fun removeListener(listener: BannerAds.Listener) {
        runOnMainThread {
            listeners.remove(listener)
        }
    }

    /**
     * A fresh scope is made for each call and not kept, so queued blocks cannot be cancelled from
     * this class.
     */
    private fun runOnMainThread(block: () -> Unit) {
        CoroutineScope(mainContext).launch {
            block()
        }
    }
}
