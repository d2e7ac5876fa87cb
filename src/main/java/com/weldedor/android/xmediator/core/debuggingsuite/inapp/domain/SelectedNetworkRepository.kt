package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain

import kotlinx.coroutines.flow.Flow

/**
 * The name of the network chosen for in-app testing; null when none is chosen.
 */
internal interface SelectedNetworkRepository {
    suspend fun readNetworkName(): String?
    fun readNetworkNameAsFlow(): Flow<String?>
    /**
     * Replaces any earlier choice, so at most one network is under test at a time.
     */
    suspend fun save(networkName: String)
    suspend fun clear()
}
