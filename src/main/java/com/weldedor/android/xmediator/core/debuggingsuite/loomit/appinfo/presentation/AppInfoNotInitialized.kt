/*
 * Implements the contract with fixed output. appInfoUI emits the no-data info once and completes,
 * and shareAppInfo completes without emitting. onShareClicked and onCleared do nothing, so a share
 * tap never produces a snapshot here.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

internal class AppInfoNotInitialized : AppInfoContract {
    private val appInfoFlow: Flow<AppInfoUI> = flowOf(AppInfoUI.noData())
    private val shareAppInfoFlow = emptyFlow<ShareAppInfo>()

    override val appInfoUI: Flow<AppInfoUI>
        get() = appInfoFlow
    override val shareAppInfo: Flow<ShareAppInfo>
        get() = shareAppInfoFlow

    override fun onCleared() {
    }

    override fun onShareClicked() {
    }
}
