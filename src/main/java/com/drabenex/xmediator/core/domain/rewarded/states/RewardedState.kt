package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * The events of a fullscreen ad's state machine. The states switch on ordinals, so the order is
 * fixed: 0 load, 1 show, 2 destroy, 3-4 the load failures, 5 fill, 6-7 the end of a show.
 */
internal enum class RewardedState {
    /**
     * Do not reorder or insert entries: the ordinals the states switch on would shift.
     */
    Load,
    Show,
    Destroy,
    NoFill,
    RequestFailed,
    Fill,
    FailedToShow,
    Dismissed,
}
