/*
 * Holds batch settings: trigger statuses, a maximum size, a maximum idle time in milliseconds and
 * a ban-trigger flag.
 */
package com.drabenex.xmediator.core.domain.tracking

data class BatchNotifierConfiguration(
    val triggers: List<RequestMatchStatus>,
    val maxSize: Int,
    val maxIdleMillis: Long,
    val ignoreBanTriggers: Boolean
)
