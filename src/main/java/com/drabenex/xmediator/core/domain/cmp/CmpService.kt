package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

/**
 * Runs the CMP automation at init and keeps its result in the consent repository, from where the
 * init request sends it.
 */
internal class CmpService(
    private val consentRepository: ConsentRepository,
    private val registry: CMPProviderRegistry = CMPProviderRegistry.default,
) {

    suspend fun initCmp(
        activity: WeakReference<Activity>,
        application: Application,
        consentInformation: ConsentInformation?,
    ) {
        // The activity may already be gone; the provider then gets a null activity alongside the
        // application.
        val result = registry.provider?.startAutomation(activity.get(), application, consentInformation)
            ?: CmpAutomationResult(CmpAutomationResult.Status.PROVIDER_NOT_FOUND, null, null, null)
        XMediatorLogger.info(CmpAutomationLog.TAG) { "CMP automation result: $result" }
        // The result is stored on every path, including failure and a missing provider.
        consentRepository.setCmpAutomationResult(result)
    }
}
