/*
 * Stateless singleton that stands for the idle state of the banner state machine, typed over
 * BannerAction.
 */
package com.drabenex.xmediator.core.domain.banner.states;

import com.drabenex.xmediator.core.domain.StateMachine;

public final class BannerIdleState implements StateMachine.State<BannerAction> {
	public static final BannerIdleState INSTANCE = new BannerIdleState();
}
