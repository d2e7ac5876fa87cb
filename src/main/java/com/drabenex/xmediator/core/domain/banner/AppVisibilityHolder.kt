/*
 * Holds one shared AppVisibilityState instance for banner visibility consumers.
 */
package com.drabenex.xmediator.core.domain.banner

internal class AppVisibilityHolder {
    val appVisibilityState = AppVisibilityState()
}
