package com.drabenex.xmediator.core.domain.tracking

/**
 * The init reply's events_config: which events each ad type sends, and how they are batched.
 */
data class TrackingConfig(
    val eventFilters: EventsSampling?,
    val batchConfiguration: BatchNotifierConfiguration,
)
