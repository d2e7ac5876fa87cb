/*
 * Holds the testing tool list as a StateFlow for the activity to observe. The list is fetched
 * once, synchronously, during construction, so collectors never see the empty initial value.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools

import kotlinx.coroutines.flow.MutableStateFlow

internal class TestingToolsViewModel(getAvailableTools: GetAvailableTools) {

    val testingTools = MutableStateFlow<List<TestingTool>>(emptyList())

    init {
        testingTools.value = getAvailableTools.execute()
    }

    fun onCleared() {}
}
