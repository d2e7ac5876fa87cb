/*
 * Stateless singleton that stands for the failed state of the rewarded state machine, typed over
 * RewardedState.
 */
package com.drabenex.xmediator.core.domain.rewarded.states;

import com.drabenex.xmediator.core.domain.StateMachine;

public final class RewardedFailedState implements StateMachine.State<RewardedState> {
	public static final RewardedFailedState INSTANCE = new RewardedFailedState();
}
