/*
 * Reached from the starting state; maps four action ordinals to loading, closed, showing or
 * ReadyState, and returns null for the rest.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object ShowingStateTransition : StateMachine.State<RewardedState> {
    override fun next(action: RewardedState): StateMachine.State<RewardedState>? = when (action.ordinal) {
        2 -> RewardedLoadingState.INSTANCE
        3 -> RewardedClosedState.INSTANCE
        4 -> RewardedShowingState.INSTANCE
        5 -> ReadyState
        else -> null
    }
}
