/*
 * Picks the Activity to hand out. When the useTopActivity toggle is on, it asks the top-activity
 * provider first and falls back to the default provider only if that returns null. When the toggle
 * is off, it goes straight to the default provider.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ToggleableActivityProvider(
    private var defaultActivityProvider : DefaultActivityProvider?,
    private val topActivityProvider: TopActivityProvider
) : ActivityProvider {

    override fun provide(): Activity? {

        when (XMediatorToggles.useTopActivity) {
            true -> {
                topActivityProvider.provide()?.also {
                    if (XMediatorToggles.contextDisableDefaultProvider) {
                        // This drops the default provider for good on this instance, so any later
                        // fallback returns null.
                        defaultActivityProvider = null
                    }
                    XMediatorLogger.debug(Category.contextProvider) { "Returning context: ${it::class.java.name}" }
                    return it
                }
                XMediatorLogger.warning(Category.contextProvider) { "TopActivityProvider returned null" }
            }

            false -> {}
        }
        return defaultActivityProvider?.provide()
    }
}
