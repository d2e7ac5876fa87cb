/*
 * Immutable data holding an A/B test id, its group name, and the mediator icons shown for it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon

internal data class ForcedABTestUI(val abTestId: Int, val group: String, val mediators: List<MediatorIcon>)
