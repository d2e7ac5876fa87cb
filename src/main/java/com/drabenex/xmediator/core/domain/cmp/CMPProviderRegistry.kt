package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.entities.ConsentInformation

/**
 * The CMPs the SDK can drive. No CMP SDK ships with the SDK, so the default registry is empty and
 * the CMP calls answer that no provider is available.
 */
class CMPProviderRegistry(private val providers: List<CMPProvider>) {

    /**
     * Only the first provider is ever used; later entries are ignored, and an empty list gives
     * null.
     */
    internal val provider: CMPProvider? get() = providers.firstOrNull()

    companion object {
        // JvmField exposes default as a static field to Java callers.
        @JvmField
        val default = CMPProviderRegistry(emptyList())
    }
}

interface CMPProvider {
    fun isPrivacyFormAvailable(context: Context): Boolean
    fun showPrivacyForm(activity: Activity, onComplete: (CMPProviderError?) -> Unit)
    fun reset(activity: Activity)
    suspend fun startAutomation(activity: Activity?, application: Application, consentInformation: ConsentInformation?): CmpAutomationResult
}

class CMPProviderError(val reason: String) {
    override fun toString(): String = "CMPProviderError(reason=$reason)"
}
