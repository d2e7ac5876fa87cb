package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheReportConfig
import com.google.gson.annotations.SerializedName

internal data class CacheReportConfigDTO(
    @SerializedName("ph")
    private var phases: List<String>,
    @SerializedName("ms")
    private var maxSize: Int?,
    @SerializedName("mps")
    private var maxPartnerSize: Int?,
    @SerializedName("pa")
    private var partnerFilter: List<String>?,
) {
    /**
     * Passes all four fields through one to one, so nulls and the same list objects reach the
     * domain object unchanged.
     */
    fun toDomain() = CacheReportConfig(
        phases = phases,
        maxSize = maxSize,
        maxPartnerSize = maxPartnerSize,
        partnerFilter = partnerFilter,
    )
}
