/*
 * Reached from ReadyState; by action ordinal it goes to RewardedLoadingState, LoadTransition or
 * RewardedFailedState, and returns null otherwise.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object ReadyStateTransition : StateMachine.State<RewardedState> {
    override fun next(action: RewardedState): StateMachine.State<RewardedState>? = when (action.ordinal) {
        2 -> RewardedLoadingState.INSTANCE
        6 -> LoadTransition
        7 -> RewardedFailedState.INSTANCE
        else -> null
    }
}
