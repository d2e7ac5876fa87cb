/*
 * Links one waterfall instance, identified by name, id and InstanceValue, to the placement it
 * serves. All four fields take part in equality and hashing, and the log form shows the value's
 * priority and eCPM.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue

internal class PlacementInstance(
    val name: String,
    val instanceId: String,
    val instanceValue: InstanceValue,
    val placementId: String
) {

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + instanceValue.hashCode()
        result = 31 * result + placementId.hashCode()
        return result
    }

    override fun toString(): String {
        // Pulls priority and ecpm out of instanceValue rather than printing the whole value.
        return "[placementId: $placementId name: $name instanceId: $instanceId priority: ${instanceValue.priority} ecpm: ${instanceValue.ecpm}]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlacementInstance) return false

        if (name != other.name) return false
        if (instanceId != other.instanceId) return false
        if (instanceValue != other.instanceValue) return false
        if (placementId != other.placementId) return false

        return true
    }
}
