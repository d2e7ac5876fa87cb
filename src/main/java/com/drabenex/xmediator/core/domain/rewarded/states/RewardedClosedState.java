/*
 * Stateless singleton that stands for the closed state of the rewarded state machine, typed over
 * RewardedState.
 */
package com.drabenex.xmediator.core.domain.rewarded.states;

import com.drabenex.xmediator.core.domain.StateMachine;

public final class RewardedClosedState implements StateMachine.State<RewardedState> {
	public static final RewardedClosedState INSTANCE = new RewardedClosedState();
}
