/*
 * Base class for interstitial adapters that wraps three subclass hooks. load marks the adapter as
 * loaded and then calls onLoad. destroy calls onDestroy only if load has run. show calls onShowed
 * and turns any Exception it throws into a warning log plus an onFailedToShow callback, so the
 * exception never reaches the caller. Callers set the listeners.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.android.xmediator.device_properties.device.software.ExceptionFormatter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.short
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

abstract class InterstitialAdapter : Loadable, Showable {

    /**
     * Set before onLoad runs and never cleared, so destroy still calls onDestroy after a load that
     * failed or already finished.
     */
    private val loaded = AtomicBoolean(false)

    override var showListener: AdapterShowListener? = null

    override var loadListener: LoadableListener? = null

    override fun destroy() {
        // If load was never called, destroy does nothing and onDestroy is never invoked.
        if (loaded.get()) {
            onDestroy()
        }
    }

    override fun load() {
        loaded.set(true)
        onLoad()
    }

    override fun show(activity: Activity) {
        try {
            onShowed(activity)
        } catch (x: Exception) {
            logWarning { describeShowException(x) }
            // Reports a fixed errorName with no adapterCode, so listeners can tell a caught
            // exception apart from failures the adapter reports itself.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "show_exception"))
        }
    }

    abstract fun onDestroy()

    abstract fun onLoad()

    abstract fun onShowed(activity: Activity)

    /**
     * Random per-instance tag added to every warning so log lines from different adapter instances
     * can be told apart.
     */
    private val shortUuid = UUID.randomUUID().short()

    private fun logWarning(function: () -> String) {
        XMediatorLogger.warning(message = { formatWarning(function) })
    }

    private fun formatWarning(function: () -> String) =
        "(InterstitialAdapter: $shortUuid) ${function.invoke()}"

    private companion object {
        private fun describeShowException(x: Exception) =
            ExceptionFormatter.format(x, StringBuilder("Show exception: "))
    }
}
