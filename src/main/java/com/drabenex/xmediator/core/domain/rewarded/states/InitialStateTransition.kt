/*
 * Starting state of the rewarded machine: picks the next state from the action's enum position,
 * not its name.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object InitialStateTransition : StateMachine.State<RewardedState> {
    override fun next(action: RewardedState): StateMachine.State<RewardedState>? = when (action.ordinal) {
        0 -> ShowingStateTransition
        2 -> RewardedLoadingState.INSTANCE
        else -> null
    }
}
