/*
 * Stateless singleton that stands for the ready state; unlike its siblings, it implements the raw
 * StateMachine.State type.
 */
package com.drabenex.xmediator.core.domain.rewarded.states;

import com.drabenex.xmediator.core.domain.StateMachine;

public final class RewardedReadyState implements StateMachine.State {
	public static final RewardedReadyState INSTANCE = new RewardedReadyState();
}
