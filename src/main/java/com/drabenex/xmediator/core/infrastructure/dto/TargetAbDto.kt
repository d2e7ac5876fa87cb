/*
 * Pairs a numeric id with a group string for Gson serialization, with equals and hashCode based on
 * both values.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class TargetAbDto(
    @SerializedName("id") private val id: Int,
    @SerializedName("group") private val group: String,
) {

    override fun toString(): String {
        return "TargetABDTO(id=$id, group=$group)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TargetAbDto) return false

        if (id != other.id) return false
        if (group != other.group) return false

        return true
    }

    /**
     * For id 1 and group "A" the hash is 31 * 1 + 65 = 96, since "A".hashCode() is 65.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + group.hashCode()
        return result
    }
}
