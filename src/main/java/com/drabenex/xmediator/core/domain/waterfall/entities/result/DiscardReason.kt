package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * Why a cached instance left its waterfall.
 */
internal enum class DiscardReason(val label: String) {
    /**
     * Changing label changes the text form; renaming the entry does not.
     */
    ALREADY_LOADED("already_loaded"),
}
