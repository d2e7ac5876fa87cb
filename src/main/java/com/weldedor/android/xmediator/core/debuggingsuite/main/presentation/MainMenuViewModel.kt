/*
 * Backs the main menu with two state flows that start at null and false. Coroutines launched from
 * init fill them. The selected network follows every value of the GetSelectedNetwork flow. The
 * tools flag is read once, and only when the toggle is on. onFinishTestClicked clears the
 * selection on the same scope. onCleared cancels that scope, which ends the collection and any
 * pending work, so nothing launched afterwards will run.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class MainMenuViewModel(
    private val getSelectedNetwork: GetSelectedNetwork,
    private val getAvailableTools: GetAvailableTools,
    private val clearSelectedNetwork: ClearSelectedNetwork,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().main),
) : MainMenuContract {
    private val selectedNetworkState = MutableStateFlow<String?>(null)
    override val selectedNetwork: Flow<String?> = selectedNetworkState

    private val showTestingToolsState = MutableStateFlow(false)
    override val showTestingTools: Flow<Boolean> = showTestingToolsState

    init {
        coroutineScope.launch {
            // Collection runs until the scope is cancelled, so every value from GetSelectedNetwork
            // becomes the current state.
            getSelectedNetwork.executeAsFlow().collect {
                selectedNetworkState.value = it
            }
        }
        // With the toggle off, no query runs and showTestingTools stays false.
        if (XMediatorToggles.isDebuggingSuiteToolsEnabled) {
            coroutineScope.launch {
                val availableTools = getAvailableTools.execute()
                // This is true only when at least one tool is returned. An empty list keeps the
                // menu entry hidden.
                showTestingToolsState.value = availableTools.isNotEmpty()
            }
        }
    }

    override fun onFinishTestClicked() {
        coroutineScope.launch {
            // The log line is written only after the clear finishes.
            clearSelectedNetwork.execute()
            XMediatorLogger.info(Category.debuggingSuite) {
                "Menu - Stopped In-App Test"
            }
        }
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }
}
