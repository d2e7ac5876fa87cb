/*
 * Holds the placement id and custom properties for one ad load, with value equality over both
 * fields, so two loads for the same placement and properties compare and hash as equal.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

import com.drabenex.xmediator.core.api.entities.CustomProperties

internal class AdLoadData(
    val placementId: String,
    val customProperties: CustomProperties
) {
    override fun toString(): String {
        return "AdLoadData(placement=$placementId, customProperties=$customProperties"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdLoadData) return false

        if (placementId != other.placementId) return false
        if (customProperties != other.customProperties) return false

        return true
    }

    override fun hashCode(): Int {
        // Both fields feed the hash, so it stays in step with equals and equal loads land in the
        // same hash bucket.
        var result = placementId.hashCode()
        result = 31 * result + customProperties.hashCode()
        return result
    }
}

/**
 * AdParams is only another name for AdLoadData, so values under either name are interchangeable.
 */
internal typealias AdParams = AdLoadData
