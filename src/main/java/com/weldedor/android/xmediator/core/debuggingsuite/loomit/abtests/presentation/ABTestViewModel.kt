/*
 * Mirrors the SDK initialization status into a state flow and, on each collected status equal to
 * Succeeded, loads the A/B test list into a second state flow. forceGroup and resetABTest run
 * their action and then reload, so the list flow shows the change once the suspend call returns.
 * Collection starts in init on the given scope and runs as long as that scope lives. onCleared
 * does nothing, so cancelling the scope is left to whoever owns it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ForceABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.GetABTests
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class ABTestViewModel(
    private val getInitializationStatus: GetInitializationStatus,
    private val getABTestsAction: GetABTests,
    private val forceABTestGroupAction: ForceABTestGroup,
    private val resetABTestGroupAction: ResetABTestGroup,
    coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().main)
) :
    ABTestContract {
    /**
     * Starts empty, so observers see no tests until the first load after a Succeeded status.
     */
    private val abTestsState = MutableStateFlow<List<ABTestUI>>(emptyList())
    override val abTests: Flow<List<ABTestUI>> = abTestsState

    private val initializationStatusState = MutableStateFlow<InitializationStatus>(
        InitializationStatus.SdkNotInitialized
    )

    override val initializationStatus: Flow<InitializationStatus> = initializationStatusState

    init {
        // Each Succeeded emission from the source flow triggers another full reload, not just the
        // first one.
        coroutineScope.launch {
            getInitializationStatus.execute().collect { initializationStatus ->
                initializationStatusState.value = initializationStatus
                if (initializationStatus == InitializationStatus.Succeeded) {
                    loadABTests()
                }
            }
        }
    }

    /**
     * Replaces the whole list with a fresh fetch and does not check the initialization status
     * itself.
     */
    private suspend fun loadABTests() {
        val abTestListUI = getABTestsAction.execute()
        abTestsState.value = abTestListUI
    }

    /**
     * If the action throws, the reload is skipped and the exception reaches the caller.
     */
    override suspend fun forceGroup(abTestId: Int, groupName: String) {
        forceABTestGroupAction.execute(abTestId, groupName)
        loadABTests()
    }

    override suspend fun resetABTest(abTestId: Int) {
        resetABTestGroupAction.execute(abTestId)
        loadABTests()
    }

    override fun onCleared() {
        // no-op
    }

}
