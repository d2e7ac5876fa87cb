/*
 * Holds the Loomit menu's forced A/B test in a state flow that starts as null. It is refilled on
 * each resume and after each reset. All work runs in the given scope, which onCleared cancels.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The Loomit menu's state: the A/B test group forced from the suite, if any.
 */
internal class LoomitMainMenuViewModel(
    private val abTestService: ABTestService,
    private val resetABTestGroup: ResetABTestGroup,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().main),
) {
    private val forcedABTestState = MutableStateFlow<ForcedABTestUI?>(null)
    val forcedABTest: Flow<ForcedABTestUI?> = forcedABTestState

    /**
     * Reads the forced group again, as the A/B test screen may have changed it.
     */
    fun onResume() {
        coroutineScope.launch { forcedABTestState.value = findForcedABTest() }
    }

    fun onResetABTestClicked() {
        // Does nothing while no test is forced; the id is captured before launching, so the reset
        // targets the test that was shown.
        val forcedABTest = forcedABTestState.value ?: return
        coroutineScope.launch {
            resetABTestGroup.execute(forcedABTest.abTestId)
            XMediatorLogger.info(Category.debuggingSuite) { "Menu - Reset A/B test ${forcedABTest.abTestId}" }
            forcedABTestState.value = findForcedABTest()
        }
    }

    fun onCleared() {
        coroutineScope.cancel()
    }

    private suspend fun findForcedABTest(): ForcedABTestUI? {
        // Only the first forced entry is used. The key is a string and is parsed back with toInt.
        // A null or empty map gives null.
        val (abTestId, group) = abTestService.getForcedGroups()?.entries?.firstOrNull() ?: return null
        // Mediators come from the group with the same name in that test; an unknown test or group
        // leaves the list empty rather than null.
        val mediators = abTestService.getABTest(abTestId.toInt())
            ?.groups
            ?.find { it.name == group }
            ?.mediators
            .orEmpty()
        return ForcedABTestUI(abTestId.toInt(), group, mediators)
    }
}
