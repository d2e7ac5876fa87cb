package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

/**
 * A state machine that handles the different stages for showing ads in banners
 */
internal class BannerStateMachine(notifyLoadErrorAlreadyUsed: () -> Unit) {

    /**
     * The machine starts at InitialStateTransition.
     */
    val stateMachine: StateMachine<BannerAction> = StateMachine(InitialStateTransition)

    /**
     * Every state moves to BannerIdleState on Destroy, so a Load after a destroy runs this
     * callback.
     */
    init {
        stateMachine.addTransition(
            state = BannerIdleState.INSTANCE,
            it = BannerAction.Load,
            invalidTransitionCallback = notifyLoadErrorAlreadyUsed
        )
    }
}
