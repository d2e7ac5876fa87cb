/*
 * Stateless singleton that stands for the loading state of the rewarded state machine, typed over
 * RewardedState.
 */
package com.drabenex.xmediator.core.domain.rewarded.states;

import com.drabenex.xmediator.core.domain.StateMachine;

public final class RewardedLoadingState implements StateMachine.State<RewardedState> {
	public static final RewardedLoadingState INSTANCE = new RewardedLoadingState();
}
