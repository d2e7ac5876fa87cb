/*
 * Collects GetNetworksInfo into a state flow as soon as it is built. Each share click becomes a
 * ShareInfo event built from the latest state. onCleared stops both by cancelling the scope.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

internal class X3MIntegrationReportViewModel(
    private val getNetworksInfo: GetNetworksInfo,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().main),
) : IntegrationReportContract {

    /**
     * Null until the first result arrives; filterNotNull hides that null from collectors.
     */
    private val networkInfoState = MutableStateFlow<NetworkInfo?>(null)
    override val networkInfo: Flow<NetworkInfo> = networkInfoState.filterNotNull()

    /**
     * With no replay or buffer, a click emitted while nothing collects is lost, and emit waits for
     * collectors that are slow.
     */
    private val shareInfoEvents = MutableSharedFlow<ShareInfo>()
    override val shareInfo: Flow<ShareInfo> = shareInfoEvents.asSharedFlow()

    init {
        coroutineScope.launch {
            getNetworksInfo.execute().collect { networkInfoState.value = it }
        }
    }

    override fun onShareClicked() {
        coroutineScope.launch {
            // Before the first result arrives, the share text is built from SdkNotInitialized.
            shareInfoEvents.emit(ShareInfo.from(networkInfoState.value ?: NetworkInfo.SdkNotInitialized))
        }
    }

    override fun onCleared() {
        // After this the scope starts no new work, so later clicks do nothing.
        coroutineScope.cancel()
    }
}
