/*
 * Reached from ShowingStateTransition; picks a successor by action ordinal, so reordering
 * RewardedState's constants changes its transitions.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object ReadyState : StateMachine.State<RewardedState> {
    override fun next(action: RewardedState): StateMachine.State<RewardedState>? = when (action.ordinal) {
        1 -> ReadyStateTransition
        2 -> RewardedLoadingState.INSTANCE
        else -> null
    }
}
