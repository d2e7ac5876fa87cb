/*
 * Sends fullscreen ad events to every registered listener. Listener additions, removals and each
 * event delivery are all posted through one executor, so they run in whatever order that executor
 * runs its tasks.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.FullscreenListener
import java.util.concurrent.Executor

class FullscreenEventNotifier<T : FullscreenListener>(
    private val executor: Executor = MainThreadExecutor()
) {
    /**
     * A linked set delivers events in registration order and ignores a listener added twice.
     */
    internal val listeners: MutableSet<T> = linkedSetOf()

    fun addListener(listener: T) {
        runOnMainThread { listeners.add(listener) }
    }

    fun removeListener(listener: T) {
        runOnMainThread { listeners.remove(listener) }
    }

    fun onShowed(placementId: String) {
        runOnMainThread { listeners.forEach { it.onShowed(placementId) } }
    }

    fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnMainThread { listeners.forEach { it.onLoaded(placementId, loadResult) } }
    }

    fun onDismissed(placementId: String) {
        runOnMainThread { listeners.forEach { it.onDismissed(placementId) } }
    }

    fun onFailedToShow(placementId: String, showError: ShowError) {
        runOnMainThread { listeners.forEach { it.onFailedToShow(placementId, showError) } }
    }

    fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnMainThread { listeners.forEach { it.onImpression(placementId, impressionData) } }
    }

    fun onClicked(placementId: String) {
        runOnMainThread { listeners.forEach { it.onClicked(placementId) } }
    }

    /**
     * The rewarded extension in this package also uses this to deliver its extra event the same
     * way.
     */
    internal fun runOnMainThread(runnable: () -> Unit) {
        executor.execute { runnable() }
    }
}
