/*
 * Sends the app's privacy form calls to the registry's first provider, and answers on its own when
 * the registry is empty. showPrivacyForm delivers its callback through a new coroutine on the main
 * dispatcher. It does so both for the provider's answer and for the no-provider error, so callers
 * get the result on the same dispatcher either way.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The app-facing CMP calls, answered by the registry's provider; the privacy form callback runs on
 * the main thread.
 */
class CMPProviderService internal constructor(
    private val registry: CMPProviderRegistry,
    private val dispatchers: CoroutineDispatchers,
) {

    /**
     * With no provider registered, the form counts as unavailable.
     */
    fun isPrivacyFormAvailable(context: Context): Boolean =
        registry.provider?.isPrivacyFormAvailable(context) ?: false

    fun showPrivacyForm(activity: Activity, onComplete: (CMPProviderError?) -> Unit) {
        val provider = registry.provider
        if (provider == null) {
            // The missing provider is logged as a warning and also reported to the caller, so the
            // app is not left waiting for a callback.
            XMediatorLogger.warning(CmpServiceLog.TAG) { NO_PROVIDER }
            CoroutineScope(dispatchers.main).launch { onComplete(CMPProviderError(NO_PROVIDER)) }
            return
        }
        provider.showPrivacyForm(activity) { error ->
            CoroutineScope(dispatchers.main).launch { onComplete(error) }
        }
    }

    fun reset(activity: Activity) {
        // When the registry is empty, reset does nothing and reports nothing.
        registry.provider?.reset(activity)
    }

    private companion object {
        const val NO_PROVIDER = "No CMP provider available"
    }
}
