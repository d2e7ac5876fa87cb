package com.drabenex.android.xmediator.device_properties.domain

/**
 * Declared from lowest to highest: providers compare levels by declaration order.
 */
enum class InfoLevel {
    /**
     * Keep UNSET first, since reordering changes every level comparison.
     */
    UNSET,
    LOW,
    MEDIUM,
    HIGH,
}
