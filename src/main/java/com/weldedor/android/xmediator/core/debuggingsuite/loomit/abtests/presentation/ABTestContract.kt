package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow

/**
 * Exposes the A/B tests and lets a group be forced or reset.
 */
interface ABTestContract {
    /**
     * Every member of this contract must be implemented by any replacement for
     * ABTestNotInitialized.
     */
    fun onCleared()
    suspend fun resetABTest(abTestId: Int)
    val initializationStatus: Flow<InitializationStatus>
    val abTests: Flow<List<ABTestUI>>
    suspend fun forceGroup(abTestId: Int, groupName: String)
}
