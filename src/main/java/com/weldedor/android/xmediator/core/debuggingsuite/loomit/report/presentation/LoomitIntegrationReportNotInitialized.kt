/*
 * Serves the report contract when the SDK is not initialized. Status emits SdkNotInitialized once
 * and completes, the share and mediation flows complete without a value, callbacks do nothing, and
 * the lookup always returns null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

internal class LoomitIntegrationReportNotInitialized : LoomitIntegrationReportContract {
    private val mediationInfoFlow = emptyFlow<List<MediationInfoUI>>()
    private val shareInfoFlow = emptyFlow<ShareInfo>()
    /**
     * This is a cold flow, so each collector gets SdkNotInitialized afresh.
     */
    private val initializationStatusFlow = flowOf(InitializationStatus.SdkNotInitialized)

    override fun onCleared() = Unit

    override fun onShareClicked() = Unit

    override val initializationStatus: Flow<InitializationStatus>
        get() = initializationStatusFlow

    override val shareInfo get() = shareInfoFlow

    override val mediationInfo get() = mediationInfoFlow

    override fun getMediationInfo(mediationName: String): MediationInfoUI? = null
}
