/*
 * State while a banner load runs; the when has no else, so every BannerAction is mapped: success
 * goes to Loaded, failure or click back to Initial.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal object LoadingStateTransition : StateMachine.State<BannerAction> {

    override fun next(action: BannerAction): StateMachine.State<BannerAction>? {

        return when (action) {
            // A repeated Load returns null when this XMediatorToggles flag is on; otherwise the
            // machine stays in this state.
            BannerAction.Load -> if (XMediatorToggles.bannerRequestCancellingFixEnabled) null else this
            BannerAction.NotifyLoaded -> LoadedStateTransition
            BannerAction.NotifyLoadFailed,
            BannerAction.NotifyClicked -> InitialStateTransition
            BannerAction.Destroy -> BannerIdleState.INSTANCE
        }
    }
}
