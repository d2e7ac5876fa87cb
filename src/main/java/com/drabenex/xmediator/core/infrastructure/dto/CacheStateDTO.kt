/*
 * JSON snapshot of one cache, a size plus its instances, built by CachesStateDTO.fromDomain.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class CacheStateDTO(
    @SerializedName("s")
    private val size: Int,
    @SerializedName("i")
    private val instances: List<CacheInstanceDto>,
)
