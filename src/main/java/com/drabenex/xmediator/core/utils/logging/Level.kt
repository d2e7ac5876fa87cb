package com.drabenex.xmediator.core.utils.logging

/**
 * Ordered from the most to the least verbose; NONE is above every level, so it lets none through.
 */
enum class Level {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    /**
     * Keep NONE last so it stays above every real level.
     */
    NONE,
}
