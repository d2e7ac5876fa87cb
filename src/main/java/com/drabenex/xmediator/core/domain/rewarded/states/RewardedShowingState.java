/*
 * Stateless singleton that stands for the showing state of the rewarded state machine, typed over
 * RewardedState.
 */
package com.drabenex.xmediator.core.domain.rewarded.states;

import com.drabenex.xmediator.core.domain.StateMachine;

public final class RewardedShowingState implements StateMachine.State<RewardedState> {
	public static final RewardedShowingState INSTANCE = new RewardedShowingState();
}
