/*
 * Drives the report screen. On construction it collects the initialization status and mirrors each
 * value into a state flow. On Succeeded it loads the mediation list into a second state flow.
 * Screens observe both through the contract's flows, and getMediationInfo reads the latest loaded
 * list synchronously. All work runs in one scope, built by default on CoroutineDispatchers().main,
 * and onCleared cancels that scope, which ends collection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetMediationsInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

internal class LoomitIntegrationReportViewModel(
    private val mediationsInfoAction: GetMediationsInfo,
    private val initializationStatusAction: GetInitializationStatus,
    private val scope: CoroutineScope = CoroutineScope(
        CoroutineDispatchers().main,
    ),
) : LoomitIntegrationReportContract {

    /**
     * Null until the suite's initialization has succeeded; collectors see no list before that.
     */
    private val mediationInfoState: MutableStateFlow<List<MediationInfoUI>?> = MutableStateFlow(null)
    private val mediationInfoStateFlow = mediationInfoState

    private val initializationStatusState: MutableStateFlow<InitializationStatus> =
        MutableStateFlow(InitializationStatus.SdkNotInitialized)
    private val initializationStatusStateFlow = initializationStatusState

    override val shareInfo = MutableSharedFlow<ShareInfo>().asSharedFlow()

    override val initializationStatus: Flow<InitializationStatus>
        get() = initializationStatusStateFlow

    override val mediationInfo: Flow<List<MediationInfoUI>>
        get() = mediationInfoStateFlow.filterNotNull()

    override fun onCleared() {
        scope.cancel()
    }

    override fun onShareClicked() {
        scope.launch {
            val messages = mediationInfoState.value
        }
    }

    override fun getMediationInfo(mediationName: String): MediationInfoUI? {
        // Returns null both before any list loads and when no mediation has exactly that name; if
        // names repeat, the first match wins.
        return mediationInfoState.value?.firstOrNull { it.name == mediationName }
    }

    init {
        scope.launch {
            initializationStatusAction.execute().collect {
                initializationStatusState.value = it
                // The mediators are known once the suite's init request has succeeded.
                if (it == InitializationStatus.Succeeded) {
                    // This runs inside the collector, so status collection waits until the list is
                    // fetched; each later Succeeded reloads it.
                    mediationInfoState.value = mediationsInfoAction.execute()
                }
            }
        }
    }
}
