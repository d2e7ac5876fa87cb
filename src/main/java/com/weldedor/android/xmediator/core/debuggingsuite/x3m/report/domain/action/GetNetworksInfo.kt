/*
 * Maps the repository's initialization statuses into network report states. The network status
 * service is read once each time the collapsed status changes to success.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

internal class GetNetworksInfo(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
) {
    /**
     * Follows the SDK's initialization only: the suite's own states all come after a successful
     * SDK initialization, so they give the partners' statuses once.
     */
    fun execute(): Flow<NetworkInfo> =
        debuggingSuiteRepository.initializationStatus
            .map { status ->
                when (status) {
                    // For example SdkNotInitialized, SdkSucceeded and then two later states become
                    // SdkNotInitialized followed by three SdkSucceeded, and distinctUntilChanged
                    // keeps only the first two.
                    InitializationStatus.SdkNotInitialized,
                    InitializationStatus.SdkFailed,
                    -> status

                    else -> InitializationStatus.SdkSucceeded
                }
            }
            .distinctUntilChanged()
            .map { status ->
                when (status) {
                    InitializationStatus.SdkNotInitialized -> NetworkInfo.SdkNotInitialized
                    InitializationStatus.SdkFailed -> NetworkInfo.Failed
                    else -> {
                        // Read only at this point, so the lists reflect the moment the status
                        // turned successful; a failure followed by a success reads them again.
                        val statuses = networkStatusService.getNetworksStatus()
                        // Statuses of any other NetworkStatus subtype appear in neither list.
                        NetworkInfo.Success(
                            statuses.filterIsInstance<NetworkStatus.Successful>(),
                            statuses.filterIsInstance<NetworkStatus.MissingAdapter>(),
                        )
                    }
                }
            }
}
