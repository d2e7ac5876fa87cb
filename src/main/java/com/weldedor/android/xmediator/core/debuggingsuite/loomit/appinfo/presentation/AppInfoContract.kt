/*
 * Defines what the app info screen observes (the displayed info and a stream of share snapshots)
 * and the two calls it makes into it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import kotlinx.coroutines.flow.Flow

internal interface AppInfoContract {
    val appInfoUI: Flow<AppInfoUI>
    val shareAppInfo: Flow<ShareAppInfo>

    fun onCleared()
    fun onShareClicked()
}
