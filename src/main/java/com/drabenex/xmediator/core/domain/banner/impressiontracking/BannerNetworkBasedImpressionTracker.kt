/*
 * Reports a banner impression from the network's own signal instead of from measured viewability.
 * setResultCallback starts collecting the viewport's beingShownFlow into a shared
 * ViewabilityContext. onStop reports success, and reset reports a missing network impression only
 * if the context marks the banner as shown. Both cancel the collection job and drop the callback,
 * so the callback fires at most once per setResultCallback.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.banner.BannerViewport
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import com.drabenex.xmediator.core.domain.banner.banner

internal class BannerNetworkBasedImpressionTracker(
    coroutineScope: CoroutineScope,
    viewable: BannerViewport,
    private val uuid: String,
) : ImpressionCallbacks {

    private val networkState = ViewabilityContext(coroutineScope, viewable)
    private var callback: ((ImpressionResult) -> Unit)? = null

    override fun setResultCallback(callback: (ImpressionResult) -> Unit) {
        logDebug { "start tracking " }
        this.callback = callback
        // Each emission goes to a ShownStateCollector bound to the same context. The resulting job
        // is stored on that context so that onStop and reset can cancel it.
        networkState.job = networkState.viewable.beingShownFlow.onEach(
            ShownStateCollector(
                networkState,
            )::collect
        ).launchIn(networkState.coroutineScope)
    }

    override fun onStop() {
        logDebug { "record network impression " }
        callback?.invoke(ImpressionResult.Success.INSTANCE)
        networkState.job?.cancel()
        networkState.job = null
        callback = null
    }

    override fun reset() {
        // Only a banner marked as shown counts as a missing impression; a banner reset before it
        // was ever shown reports nothing.
        if (networkState.shown) {
            logDebug { "record missing impression error" }
            callback?.invoke(ImpressionResult.ImpressionFailure.NetworkNotRecorded.INSTANCE)
        }
        networkState.job?.cancel()
        networkState.job = null
        callback = null
    }

    private fun logDebug(function: () -> String) {
        XMediatorLogger.debug(Category.banner) { function.invoke().formatLogMessage() }
    }

    private fun String.formatLogMessage() = "($uuid) BannerNetworkBasedImpressionTracker: $this"
}
