/*
 * Models the CMP debug geography as three singleton cases, each holding its integer code.
 */
package com.drabenex.xmediator.core.api.entities

sealed class CMPDebugGeography(val value: Int) {
    object Disabled : CMPDebugGeography(0)
    object EEA: CMPDebugGeography(1)
    object NotEEA: CMPDebugGeography(2)

    companion object {
        /**
         * Any code other than 1 or 2, such as 7, maps to Disabled.
         */
        fun from(value: Int): CMPDebugGeography {
            return when (value) {
                1 -> EEA
                2 -> NotEEA
                else -> Disabled
            }
        }
    }
}
