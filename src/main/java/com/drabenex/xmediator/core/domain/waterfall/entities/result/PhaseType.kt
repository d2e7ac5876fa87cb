package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * Which list of a waterfall reply an instance result came from: the main instances or the
 * fast-first-impression ones.
 */
enum class PhaseType {
    /**
     * StatsTracker takes both the run's phase and the next phase as this type.
     */
    BASIC,
    FAST,
}
