/*
 * Bundles an app key with the A/B tests, networks and mediators of one init response.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

data class DebuggingSuiteInitResponse(
    val appKey: String,
    val abTests: List<ABTest>,
    val networks: List<Network>,
    val mediators: List<Mediator>,
)
