/*
 * Resolves the stored network selection to a name, but only while that network reports a
 * successful status; otherwise the result is null. execute does this once. executeAsFlow repeats
 * the check as the SDK initialization status and the stored selection change, and emits null while
 * the SDK has failed or is not initialized.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class GetSelectedNetwork(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val selectedNetworkRepository: SelectedNetworkRepository,
    private val networkStatusService: NetworkStatusService,
) {
    suspend fun execute(): String? {
        // With no stored name, this returns before any network statuses are queried.
        val selectedNetworkName = selectedNetworkRepository.readNetworkName() ?: return null
        val networkStatus = networkStatusService.getNetworksStatus()
        // The result equals the stored name when a matching Successful entry exists; a stored name
        // for a missing or unsuccessful network yields null.
        return networkStatus
            .filterIsInstance<NetworkStatus.Successful>()
            .find { it.name == selectedNetworkName }
            ?.name
    }

    fun executeAsFlow(): Flow<String?> = flow {
        debuggingSuiteRepository
            .initializationStatus
            .collect { initializationStatus ->
                when (initializationStatus) {
                    InitializationStatus.SdkFailed,
                    InitializationStatus.SdkNotInitialized,
                    -> emit(null)

                    else -> {
                        // The inner collect suspends the outer one, so later initialization status
                        // values are not handled until this selection flow completes.
                        selectedNetworkRepository
                            .readNetworkNameAsFlow()
                            .collect { selectedNetworkName ->
                                val networkStatus = networkStatusService.getNetworksStatus()
                                emit(
                                    networkStatus
                                        .filterIsInstance<NetworkStatus.Successful>()
                                        .find { it.name == selectedNetworkName }
                                        ?.name,
                                )
                            }
                    }
                }
            }
    }
}
