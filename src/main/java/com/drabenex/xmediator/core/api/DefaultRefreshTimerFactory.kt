package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AppVisibilityStatus
import com.drabenex.xmediator.core.domain.banner.VisibilityCountdown
import com.drabenex.xmediator.core.domain.banner.ViewVisibility
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.combine

/**
 * The default AppVisibilityState is built here unless a shared one is injected, so each factory
 * may track app visibility separately.
 */
internal class DefaultRefreshTimerFactory(
    private val appVisibilityState: AppVisibilityState = AppVisibilityState()
) : RefreshTimerFactory {

    /**
     * Creates a countdown that runs while both the app and the view are visible
     *
     * @param coroutineContext context for coroutines
     * @param taskName name of the operation
     * @param uuid identifier of the banner view
     * @param viewVisibilityStateFlow flow that holds view visibility status
     */
    override fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<ViewVisibility>,
    ): VisibilityCountdown {
        // Emits true only while the app is in Foreground and the view is Shown, and reevaluates
        // whenever either flow changes.
        val isVisibleFlow = appVisibilityState.visibilityFlow.combine(viewVisibilityStateFlow) { app, view ->
            app == AppVisibilityStatus.Foreground && view == ViewVisibility.Shown
        }
        return VisibilityCountdown(coroutineContext, taskName, uuid, isVisibleFlow)
    }
}
