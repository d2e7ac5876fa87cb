/*
 * Contract for any source that supplies the list of testing tools.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool

interface TestingToolsRepository {

    fun get(): List<TestingTool>
}
