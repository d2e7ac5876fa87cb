/*
 * Maps one partner entry of the init reply to the domain Partner.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BiddingMode
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.google.gson.annotations.SerializedName

internal class PartnerDto(
    @SerializedName("id") private val id: String,
    @SerializedName("name") private val name: String,
    @SerializedName("classname") private val classname: String,
    @SerializedName("params") private val params: Map<String, Any>?,
    @SerializedName("bid_config") private val bidConfig: LinkedHashMap<String, Any>?,
    @SerializedName("init_timeout") private val initTimeout: Long,
    @SerializedName("early_init") private val earlyInit: Boolean,
    @SerializedName("mode") private val mode: String?,
) {
    /**
     * Arguments go to Partner by position, so their order must match its constructor. Missing
     * params become an empty map while bidConfig stays nullable. A null, empty or blank mode means
     * MEDIATION, and any other text goes to BiddingMode.fromValue.
     */
    fun toDomain() = Partner(
        id,
        name,
        classname,
        params ?: emptyMap(),
        bidConfig,
        initTimeout,
        earlyInit,
        if (mode.isNullOrBlank()) BiddingMode.MEDIATION else BiddingMode.fromValue(mode),
    )
}
