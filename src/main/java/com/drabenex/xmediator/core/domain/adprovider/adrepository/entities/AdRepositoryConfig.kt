/*
 * Bundles the per-ad-type configs with an optional parallelism and an optional cache-report
 * setting, all compared by value. A null parallelism or report config adds 0 at its step of the
 * hash, while equals still tells a null apart from a set value.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

internal class AdRepositoryConfig(
    val adTypeConfigs: List<AdTypeConfig>,
    val parallelism: Int?,
    val cacheReportConfig: CacheReportConfig?,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdRepositoryConfig) return false

        // List equality goes element by element in order, so the same AdTypeConfigs in a different
        // order make two configs unequal.
        if (adTypeConfigs != other.adTypeConfigs) return false
        if (parallelism != other.parallelism) return false
        if (cacheReportConfig != other.cacheReportConfig) return false

        return true
    }

    override fun hashCode(): Int {
        var result = adTypeConfigs.hashCode()
        result = 31 * result + (parallelism?.hashCode() ?: 0)
        result = 31 * result + (cacheReportConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdRepositoryConfig(" +
                "adTypeConfigs=$adTypeConfigs, " +
                "parallelism=$parallelism, " +
                "cacheReportConfig=$cacheReportConfig)"
    }
}
