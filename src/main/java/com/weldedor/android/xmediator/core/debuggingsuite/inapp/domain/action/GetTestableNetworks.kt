/*
 * Maps each SDK initialization status to the networks that currently report a successful status.
 * It emits an empty list while the SDK has failed or is not initialized.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetTestableNetworks(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
) {
    /**
     * This only builds the mapped flow; statuses are fetched once per initialization status value
     * when the flow is collected.
     */
    suspend fun execute(): Flow<List<NetworkStatus.Successful>> =
        debuggingSuiteRepository
            .initializationStatus
            .map { initializationStatus ->
                val result = when (initializationStatus) {
                    InitializationStatus.SdkFailed,
                    InitializationStatus.SdkNotInitialized,
                    -> emptyList()

                    else -> {
                        // Networks without a successful status are dropped, so the list can be
                        // empty even after initialization.
                        networkStatusService
                            .getNetworksStatus()
                            .filterIsInstance<NetworkStatus.Successful>()
                    }
                }

                result
            }
}
