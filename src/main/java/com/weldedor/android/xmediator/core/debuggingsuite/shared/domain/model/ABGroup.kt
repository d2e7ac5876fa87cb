/*
 * Holds one named group with an integer percent and a list of mediator icons.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

data class ABGroup(
    val name: String,
    val percent: Int,
    val mediators: List<MediatorIcon>,
)
