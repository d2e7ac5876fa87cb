package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow

/**
 * An [ABTestContract] whose members are not implemented; each one throws [NotImplementedError].
 */
class ABTestNotInitialized : ABTestContract {
    override fun onCleared() {
        TODO("Not yet implemented")
    }

    override suspend fun resetABTest(abTestId: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Reading this property throws NotImplementedError, so callers must not collect it before
     * swapping in a real contract.
     */
    override val initializationStatus: Flow<InitializationStatus>
        get() = TODO("Not yet implemented")

    override val abTests: Flow<List<ABTestUI>>
        get() = TODO("Not yet implemented")

    /**
     * Calling this throws instead of doing nothing, so callers must check the initialization state
     * first.
     */
    override suspend fun forceGroup(abTestId: Int, groupName: String) {
        TODO("Not yet implemented")
    }
}
