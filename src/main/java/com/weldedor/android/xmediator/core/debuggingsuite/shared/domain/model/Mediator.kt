/*
 * Describes one mediator with its icon, adapter status, per-network adapter statuses and an
 * optional debugger.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

data class Mediator(
    val id: String,
    val name: String,
    val icon: MediatorIcon,
    val adapterStatus: AdapterStatus,
    val networks: List<AdapterStatus>,
    val debugger: MediatorDebugger?,
)
