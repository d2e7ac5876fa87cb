/*
 * State after a load completes: a further Load moves to ReadyStateTransition, Destroy to
 * BannerIdleState, and other actions return null, meaning no transition.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object LoadedStateTransition : StateMachine.State<BannerAction> {

    override fun next(action: BannerAction): StateMachine.State<BannerAction>? {

        return when (action) {
            BannerAction.Load -> ReadyStateTransition
            BannerAction.Destroy -> BannerIdleState.INSTANCE
            else -> null
        }
    }
}
