/*
 * Display model of one A/B test; expanded is a mutable view flag.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation

data class ABTestUI(
    val id: Int,
    val name: String,
    val userGroup: String,
    val defaultUserGroup: String,
    val groups: List<ABGroupUI>,
    var expanded: Boolean = false,
) {
    /**
     * True if any group is forced.
     */
    fun hasForcedGroup() = groups.any { it.isForced }
}
