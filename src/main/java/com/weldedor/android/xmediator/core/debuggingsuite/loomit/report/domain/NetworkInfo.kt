/*
 * Models the result of gathering adapter status: SDK not initialized, failed, or success with
 * lists of integrated and missing adapters.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

sealed class NetworkInfo {
    object SdkNotInitialized : NetworkInfo()
    class Success(
        val successAdapters: List<NetworkStatus.Successful>,
        val missingAdapters: List<NetworkStatus.MissingAdapter>
    ) : NetworkInfo() {
        fun hasNoAdapters(): Boolean =
            successAdapters.isEmpty() && missingAdapters.isEmpty()
    }
    object Failed : NetworkInfo()
}
