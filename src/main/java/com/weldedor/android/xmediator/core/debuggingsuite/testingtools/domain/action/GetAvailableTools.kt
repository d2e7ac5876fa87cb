/*
 * Use case that returns the testing tools exactly as the injected TestingToolsService fetches
 * them, with no filtering, ordering or caching of its own.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsService

internal class GetAvailableTools(private val testingToolsService: TestingToolsService) {

    fun execute(): List<TestingTool> {
        return testingToolsService.fetchTestingTools()
    }
}
