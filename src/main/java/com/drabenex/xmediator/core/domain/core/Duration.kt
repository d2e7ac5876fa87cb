/*
 * Wraps a millisecond count as a value object whose equality and hash depend only on that count;
 * toString gives the bare number.
 */
package com.drabenex.xmediator.core.domain.core

class Duration(val millis: Long) {

    companion object {
        fun of(millis: Long): Duration {
            return Duration(millis)
        }

        /**
         * Shared instance for a zero-length duration.
         */
        val ZERO: Duration = of(0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Duration

        return millis == other.millis
    }

    override fun hashCode(): Int {
        return millis.hashCode()
    }

    override fun toString(): String {
        return millis.toString()
    }
}
