/*
 * The public entry point for fullscreen ads. It keeps one autoloading fullscreen per placement in
 * a concurrent map and answers readiness and show requests from it. A show either targets one
 * placement or picks the ready placement with the highest eCPM, and reports a ShowError instead of
 * throwing.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import java.util.concurrent.ConcurrentHashMap

class FullscreenAds<T> internal constructor(private val autoLoadingAdFactory: AutoLoadingAdFactory<T>) {
    private val fullscreens = ConcurrentHashMap<String, AutoLoadingFullscreen<T>>()
    fun isReady(placementId: String) = fullscreens[placementId]?.isReady() ?: false

    fun load(placementId: String) {
        // Only the first load for a placement creates and starts it. Later calls do nothing,
        // because the fullscreen reloads itself after dismissal or failure.
        if (!fullscreens.containsKey(placementId)) {
            val fullscreen = autoLoadingAdFactory.create(placementId)
            fullscreen.load()
            fullscreens[placementId] = fullscreen
        }
    }

    /**
     * Returns NotRequested for a placement that was never loaded, and Loading when it exists but
     * is not ready.
     */
    fun show(placementId: String, activity: Activity, adSpace: String? = null): Either<ShowError, Unit> {
        return fullscreens[placementId]?.let {
            when (it.isReady()) {
                true -> {
                    it.show(activity, adSpace)
                    Unit.success()
                }
                false -> error(ShowError.Loading)
            }
        } ?: error(ShowError.NotRequested)
    }

    fun show(activity: Activity, adSpace: String? = null): Either<ShowError, Unit> {
        if (fullscreens.isEmpty()) return error(ShowError.NotRequested)

        // Among ready placements the highest eCPM wins, and on a tie maxByOrNull keeps the first
        // one iterated. If none is ready, the result is Loading.
        return fullscreens.values.filter { it.isReady() }.maxByOrNull { it.ecpm }?.let {
            it.show(activity, adSpace)
            Unit.success()
        } ?: error(ShowError.Loading)
    }

    fun isReady() = if (fullscreens.isNotEmpty()) {
        fullscreens.any { it.value.isReady() }
    } else {
        false
    }

}
