/*
 * Models the waterfall response JSON: the waterfall id, timing and confidence settings, the
 * instance list, and optional extras such as fast-impression instances and a next phase.
 * withInstances builds a copy with a different instance list. Every field except waterfallId and
 * instances is nullable.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class WaterfallResponseDTO(
    @SerializedName("waterfall_id")
    val waterfallId: String,
    @SerializedName("auto_refresh")
    val autoRefresh: Long?,
    @SerializedName("auto_load_delay")
    val autoloadDelay: Long?,
    @SerializedName("confidence")
    val confidence: ConfidenceDto?,
    @SerializedName("instances")
    val instances: List<WaterfallAdapterConfigurationDto>,
    @SerializedName("notify_params")
    val notifyParams: Map<String, Any>?,
    @SerializedName("fast_impression_instances")
    val fastImpressionInstances: List<WaterfallAdapterConfigurationDto>?,
    @SerializedName("next_phase")
    val nextPhase: NextPhaseDto?,
    @SerializedName("sbic")
    val serverBidsInstanceCaching: Boolean?,
    @SerializedName("cache_reason")
    val cacheReason: String?
) {
    companion object {
        /**
         * Copies every field from waterfallResponse except four. It replaces instances, sets
         * fastImpressionInstances and nextPhase to null, and sets cacheReason to the fixed value
         * "cr" whatever the source held. For example, a response with a next phase and two
         * instances, given one new instance, gives a response with that one instance and no next
         * phase.
         */
        fun withInstances(waterfallResponse: WaterfallResponseDTO, instances: List<WaterfallAdapterConfigurationDto>) =
            WaterfallResponseDTO(
                waterfallId = waterfallResponse.waterfallId,
                autoRefresh = waterfallResponse.autoRefresh,
                autoloadDelay = waterfallResponse.autoloadDelay,
                confidence = waterfallResponse.confidence,
                instances = instances,
                notifyParams = waterfallResponse.notifyParams,
                fastImpressionInstances = null,
                nextPhase = null,
                serverBidsInstanceCaching = waterfallResponse.serverBidsInstanceCaching,
                cacheReason = "cr"
            )
    }
}
