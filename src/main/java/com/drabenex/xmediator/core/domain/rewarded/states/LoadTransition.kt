/*
 * Moves to LoadedState on Load, matching the constant by name; any other action yields null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object LoadTransition : StateMachine.State<RewardedState> {
    override fun next(action: RewardedState): StateMachine.State<RewardedState>? = when (action) {
        RewardedState.Load -> LoadedState
        else -> null
    }
}
