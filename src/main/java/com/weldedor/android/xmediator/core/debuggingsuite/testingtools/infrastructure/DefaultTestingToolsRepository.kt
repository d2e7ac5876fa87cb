/*
 * Repository backed by a fixed in-memory list of four testing tools, and every get call returns
 * that same list instance.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.repository.TestingToolsRepository

class DefaultTestingToolsRepository : TestingToolsRepository {

    /**
     * Callers receive the tools in this declaration order.
     */
    private val tools: List<TestingTool> = listOf(
        TestingTool.GoogleTestingTool,
        TestingTool.MaxTestingTool,
        TestingTool.LevelPlayTestingTool,
        TestingTool.FairBidTestingTool
    )

    override fun get(): List<TestingTool> = tools
}
