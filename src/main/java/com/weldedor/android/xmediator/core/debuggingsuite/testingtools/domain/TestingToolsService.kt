package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.repository.TestingToolsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository

/**
 * Provides ready to use testing tools in the context of a mediation partner.
 */
internal class TestingToolsService(
    private val networksRepository: X3MNetworkRepository,
    private val toolsRepository: TestingToolsRepository,
) {

    /**
     * Returns ready to use testing tools.
     */
    fun fetchTestingTools(): List<TestingTool> {
        // A tool is kept only if its classname matches an active partner's classname and that
        // class loads. Repository order is preserved.
        val activePartnerClassnames = networksRepository.partners.map { it.classname }
        return toolsRepository.get()
            .filter { activePartnerClassnames.contains(it.classname) }
            .filter { it.isAvailable() }
    }
}
