/*
 * Holds one A/B test group for display: its name, forced flag, percentage and mediator icons.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon

data class ABGroupUI(
    val name: String,
    val isForced: Boolean,
    val percent: Int,
    val mediatorsImages: List<MediatorIcon>,
)
