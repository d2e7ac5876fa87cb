/*
 * Collects GetAppInfo's flow into a state flow that starts at the no-data value, and turns share
 * taps into ShareAppInfo events built from the latest state. The init collection and each share
 * emission run in one scope, which by default uses the main dispatcher. onCleared cancels that
 * scope, after which the state stops updating and later taps emit nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class AppInfoViewModel(
    private val getAppInfo: GetAppInfo,
    private val coroutineScope: CoroutineScope =
        CoroutineScope(
            CoroutineDispatchers().main,
        ),
) : AppInfoContract {
    private val appInfoState: MutableStateFlow<AppInfoUI> = MutableStateFlow(AppInfoUI.noData())
    private val appInfoFlow: Flow<AppInfoUI> = appInfoState

    /**
     * With no replay or buffer, emit suspends until every current subscriber has taken the value.
     * With no subscribers the event is dropped, so a collector that subscribes later never sees
     * earlier taps.
     */
    private val shareAppInfoEvents = MutableSharedFlow<ShareAppInfo>()
    private val shareAppInfoFlow = shareAppInfoEvents.asSharedFlow()

    init {
        coroutineScope.launch {
            getAppInfo.execute().collect {
                appInfoState.value = it
            }
        }
    }

    override val appInfoUI: Flow<AppInfoUI>
        get() = appInfoFlow
    override val shareAppInfo: Flow<ShareAppInfo>
        get() = shareAppInfoFlow

    override fun onCleared() {
        coroutineScope.cancel()
    }

    override fun onShareClicked() {
        coroutineScope.launch {
            // The state value is read when the launched coroutine runs, so a tap that comes before
            // GetAppInfo delivers data shares the N/D values.
            shareAppInfoEvents.emit(ShareAppInfo.from(appInfoState.value))
        }
    }
}
