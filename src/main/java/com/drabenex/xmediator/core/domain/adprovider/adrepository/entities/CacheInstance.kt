/*
 * Describes one cached instance by id, partner, eCPM and priority, with value equality over all
 * four fields.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

internal class CacheInstance(
    val id: String,
    val partner: String,
    val ecpm: Float,
    val priority: Int
) {
    override fun toString(): String {
        return "CacheInstance(id=$id, partner=${partner}, ecpm=${ecpm}, priority=$priority)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheInstance) return false

        if (id != other.id) return false
        if (partner != other.partner) return false
        // Float compareTo is used here, not ==, so two NaN eCPMs count as equal and 0.0 and -0.0
        // count as different. This matches Float.hashCode below, so equal instances hash alike.
        if (ecpm.compareTo(other.ecpm) != 0) return false
        if (priority != other.priority) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + partner.hashCode()
        result = 31 * result + ecpm.hashCode()
        result = 31 * result + priority.hashCode()
        return result
    }
}
