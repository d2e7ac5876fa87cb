/*
 * Holds one A/B test with a numeric id, a name, a userGroup string and its groups.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

data class ABTest(
    val id: Int,
    val name: String,
    val userGroup: String,
    val groups: List<ABGroup>,
)
