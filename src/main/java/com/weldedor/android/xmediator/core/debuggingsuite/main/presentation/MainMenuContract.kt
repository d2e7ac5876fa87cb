/*
 * What a main menu screen observes and calls: two state flows and two actions.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow

interface MainMenuContract {
    val selectedNetwork: Flow<String?>
    val showTestingTools: Flow<Boolean>

    fun onFinishTestClicked()
    fun onCleared()
}
