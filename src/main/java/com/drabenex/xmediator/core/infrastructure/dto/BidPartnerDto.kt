/*
 * Carries a bid partner's id, name and params under matching Gson keys, and toBidPartner copies
 * all three unchanged into a domain BidPartner.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.google.gson.annotations.SerializedName

internal data class BidPartnerDto(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("params") val params: Map<String, Any>,
) {
    fun toBidPartner() = BidPartner(
        id = id,
        name = name,
        params = params
    )
}
