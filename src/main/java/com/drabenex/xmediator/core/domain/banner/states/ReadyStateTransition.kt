/*
 * State reached by loading again once loaded. Load behaves as in LoadingStateTransition under the
 * same toggle, any load result or click returns to LoadedStateTransition, and Destroy goes to
 * BannerIdleState.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal object ReadyStateTransition : StateMachine.State<BannerAction> {

    override fun next(action: BannerAction): StateMachine.State<BannerAction>? {
        return when (action) {
            BannerAction.Load -> if (XMediatorToggles.bannerRequestCancellingFixEnabled) null else this
            BannerAction.NotifyLoadFailed,
            BannerAction.NotifyLoaded,
            BannerAction.NotifyClicked -> LoadedStateTransition
            BannerAction.Destroy -> BannerIdleState.INSTANCE
        }
    }
}
