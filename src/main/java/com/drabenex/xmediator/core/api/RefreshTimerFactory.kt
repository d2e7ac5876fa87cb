package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.VisibilityCountdown
import com.drabenex.xmediator.core.domain.banner.ViewVisibility
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.CoroutineContext

/**
 * Implementations decide when a banner refresh countdown may advance based on visibility.
 */
internal interface RefreshTimerFactory {
    /**
     * Creates a new visibility aware countdown.
     *
     * @param taskName arbitrary name for the task
     * @param coroutineContext context to run the countdown task on.
     * @param uuid A unique identifier of the banner to avoid conflicts with other banners
     * @param viewVisibilityStateFlow flow that holds the banner view visibility status
     */
    fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<ViewVisibility>,
    ): VisibilityCountdown
}
