/*
 * Start state of the banner state machine: Load moves to LoadingStateTransition, Destroy to
 * BannerIdleState, and any other action has no next state (null).
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object InitialStateTransition : StateMachine.State<BannerAction> {

    override fun next(action: BannerAction): StateMachine.State<BannerAction>? {

        return when (action) {
            BannerAction.Load -> LoadingStateTransition
            BannerAction.Destroy -> BannerIdleState.INSTANCE
            else -> null
        }
    }
}
