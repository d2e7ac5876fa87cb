package com.drabenex.xmediator.core.domain.banner.states

/**
 * What happens to a banner; each state says where an action leads.
 */
internal enum class BannerAction {
    Load,
    NotifyLoaded,
    NotifyLoadFailed,
    NotifyClicked,
    Destroy,
}
