package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Used before the SDK is initialized: no A/B tests, and forcing or resetting does nothing.
 */
internal class ABTestNotInitialized : ABTestContract {
    override fun onCleared() = Unit

    override suspend fun resetABTest(abTestId: Int) = Unit

    override val initializationStatus: Flow<InitializationStatus> = flowOf(InitializationStatus.SdkNotInitialized)

    override val abTests: Flow<List<ABTestUI>> = flowOf(emptyList())

    override suspend fun forceGroup(abTestId: Int, groupName: String) = Unit
}
