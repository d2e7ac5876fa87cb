/*
 * Keeps one placement's fullscreen ad loading for good. Each load destroys the previous wrapper,
 * asks the factory for a new one and registers itself as that wrapper's listener. Dismissal and
 * show failure reload at once, while load failure reloads after a growing delay kept in the
 * RetryState. A successful load records the eCPM that callers use to rank placements, and it
 * resets the backoff.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.core.RetryState
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import kotlin.math.min

private val Category.Companion.autoloadingAd: Category
    get() = Category("AutoloadingAd")

internal class AutoLoadingFullscreen<T>(
    private val fullscreenWrapperFactory: FullscreenWrapperFactory<T>,
    private val placementId: String,
    private val retry: RetryState,
    private val notifiedEcpmService: NotifiedEcpmService
) : AutoLoadingFullscreenListener {

    // Null until the first load. Until then isReady returns false and show does nothing.
    private var wrapper: FullscreenWrapper<T>? = null
    // Set to 0 at the start of every load, so a placement that has not reported a price ranks
    // lowest.
    var ecpm: Float = 0f
        private set

    fun isReady() = wrapper?.isReady() ?: false
    fun load() {
        logInfo("started loading")
        // The previous ad is released before its replacement is created.
        wrapper?.destroy()
        ecpm = 0f
        wrapper = fullscreenWrapperFactory.create(placementId, this)
        wrapper?.load()
    }

    fun show(activity: Activity, adSpace: String?) {
        wrapper?.show(activity, adSpace)
    }

    override fun onDismissed() {
        logInfo("ad was dismissed")
        load()
    }

    override fun onFailedToLoad() {
        logInfo("failed to load")
        retry.scheduleRetry { retryLoad() }
    }

    override fun onFailedToShow() {
        logInfo("failed to show")
        load()
    }

    override fun onLoaded(loadResult: LoadResult) {
        logInfo("loaded. lid: ${loadResult.lifecycleId}, wid: ${loadResult.waterfallId}")
        if (loadResult.extras["waterfall_type"] == "FAST") {
            logInfo("fast instance loaded")
            ecpm = 0f
            // The eCPM of a fast instance is only known once it is notified later
            notifiedEcpmService.subscribe(placementId) {
                ecpm = it
                logDebug("update ecpm")
                notifiedEcpmService.unsubscribe(placementId)
            }
        } else {
            // A result that is not a success, or has no eCPM, counts as 0.
            ecpm = loadResult.successResultOrNull()?.ecpm ?: 0f
        }
        // Clearing elapsedMillis makes the next failure start again from the initial delay, not
        // from the last grown one.
        retry.timer.stop()
        retry.elapsedMillis = 0L
    }

    // Exponential backoff: starts at the initial delay, grows by the multiplier, capped at the max delay
    private fun RetryState.scheduleRetry(callback: () -> Unit) {
        // Example with an initial delay of 1000, a multiplier of 2 and a maximum of 5000:
        // successive failures wait 1000, 2000, 4000, then 5000, 5000 ms.
        val delay = if (elapsedMillis == 0L) configuration.initialDelay.toLong() else (elapsedMillis * configuration.multiplier).toLong()
        elapsedMillis = min(delay, configuration.maxDelay.toLong())
        timer.schedule(elapsedMillis, callback)
    }

    private fun retryLoad() {
        logDebug("will retry")
        load()
    }

    private fun logDebug(message: String) {
        XMediatorLogger.debug(Category.autoloadingAd) { "$placementId $message" }
    }

    private fun logInfo(message: String) {
        XMediatorLogger.info(Category.autoloadingAd) { "$placementId $message" }
    }
}
