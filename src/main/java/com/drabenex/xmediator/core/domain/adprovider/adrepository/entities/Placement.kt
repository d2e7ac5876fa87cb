/*
 * A placement id with its showLoading and focused flags, where identity is the id alone, so sets
 * and maps keep one entry per id.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

internal class Placement(
    val id: String,
    val showLoading: Boolean,
    val focused: Boolean
) {
    /**
     * A null or non-Placement argument yields null here, which never equals the non-null id, so
     * the result is false.
     */
    override fun equals(other: Any?) = (other as? Placement)?.id == id

    override fun hashCode() = id.hashCode()

    override fun toString(): String {
        return "Placement(id=$id, sl=$showLoading, foc=$focused)"
    }
}
