package com.drabenex.xmediator.consent.domain

/**
 * Source of the stored consent values; nothing is followed before init.
 */
interface ConsentReader {
    /**
     * Starts following the stored consent values.
     */
    fun init()
}
