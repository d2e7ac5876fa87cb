/*
 * Builds the list of network statuses by reading the repository's partners and passing them to the
 * mapper service, all on the I/O dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import kotlinx.coroutines.withContext

internal class NetworkStatusService(
    private val networkRepository: X3MNetworkRepository,
    private val networkStatusMapperService: NetworkStatusMapperService,
    private val coroutineDispatchers: CoroutineDispatchers,
) {
    suspend fun getNetworksStatus(): List<NetworkStatus> =
        withContext(coroutineDispatchers.io) {
            networkRepository.partners
                .let { partnerInfo -> networkStatusMapperService.toNetworksStatus( partnerInfo) }
        }

}
