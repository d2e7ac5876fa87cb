/*
 * Marks whether a setting changed, wrapping the new value when it did.
 */
package com.drabenex.xmediator.core.domain.mediation

sealed class MediationAdapterProperty<out T> {
    object Unchanged : MediationAdapterProperty<Nothing>()

    data class Updated<T>(val value: T) : MediationAdapterProperty<T>()
}
