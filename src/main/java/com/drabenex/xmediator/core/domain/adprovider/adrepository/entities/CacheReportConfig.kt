/*
 * Settings for reporting cache contents: which phases report, optional caps on total and
 * per-partner size, and an optional partner list, all compared by value.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

internal class CacheReportConfig(
    val phases: List<String>,
    val maxSize: Int?,
    val maxPartnerSize: Int?,
    val partnerFilter: List<String>?
) {

    override fun toString(): String {
        return "CacheReportConfig(phases=$phases, maxSize=$maxSize, maxPartnerSize=$maxPartnerSize, partnerFilter=$partnerFilter)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheReportConfig) return false

        if (phases != other.phases) return false
        if (maxSize != other.maxSize) return false
        if (maxPartnerSize != other.maxPartnerSize) return false
        if (partnerFilter != other.partnerFilter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = phases.hashCode()
        // A null cap or filter adds 0 at its step. With empty phases and every other field null,
        // the hash is ((1*31+0)*31+0)*31+0 = 29791, because an empty list hashes to 1.
        result = 31 * result + (maxSize?.hashCode() ?: 0)
        result = 31 * result + (maxPartnerSize?.hashCode() ?: 0)
        result = 31 * result + (partnerFilter?.hashCode() ?: 0)
        return result
    }
}
