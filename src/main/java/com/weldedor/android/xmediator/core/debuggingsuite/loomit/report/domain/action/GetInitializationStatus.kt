/*
 * Passes the repository's initialization status flow through with no mapping, filtering or
 * dispatcher change, so collectors receive exactly what the repository emits, on their own
 * context.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow

internal class GetInitializationStatus(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
) {
    fun execute(): Flow<InitializationStatus> = debuggingSuiteRepository.initializationStatus
}
