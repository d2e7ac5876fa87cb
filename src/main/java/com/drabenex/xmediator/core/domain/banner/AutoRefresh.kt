package com.drabenex.xmediator.core.domain.banner

/**
 * A banner placement's refresh: with Enabled, the next load starts after autoLoadTime and the new
 * ad replaces the shown one after autoRefreshTime (milliseconds).
 */
internal sealed class AutoRefresh {

    object Disabled : AutoRefresh()

    data class Enabled(val autoLoadTime: Long, val autoRefreshTime: Long) : AutoRefresh()

    companion object {
        /**
         * Refresh is off unless a placement enables it.
         */
        val default: AutoRefresh = Disabled
    }
}
