package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * The mediation an instance belongs to (its "med_key" param); value is the key as the server
 * sends it.
 */
enum class MediationKey(val value: String) {
    X3M("x3m"),
    DEFAULT("default");

    companion object {
        /**
         * The same list as entries, in declaration order: X3M, then DEFAULT.
         */
        val all: List<MediationKey> = entries
    }
}
