/*
 * Removes the stored in-app test network through the repository, so reading the name afterwards
 * gives null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

internal class ClearSelectedNetwork(private val selectedNetworkRepository: SelectedNetworkRepository) {

    suspend fun execute() {
        selectedNetworkRepository.clear()
    }
}
