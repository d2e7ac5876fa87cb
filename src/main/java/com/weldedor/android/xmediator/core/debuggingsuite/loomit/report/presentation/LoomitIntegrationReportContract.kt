/*
 * Describes what the report screen reads and calls: flows for initialization status, share info
 * and mediation lists, a lookup of one mediation by name, and two callbacks for sharing and
 * clearing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow

internal interface LoomitIntegrationReportContract {
    fun onCleared()
    fun onShareClicked()
    val initializationStatus: Flow<InitializationStatus>
    val shareInfo: Flow<ShareInfo>
    val mediationInfo: Flow<List<MediationInfoUI>>
    fun getMediationInfo(mediationName: String): MediationInfoUI?
}
