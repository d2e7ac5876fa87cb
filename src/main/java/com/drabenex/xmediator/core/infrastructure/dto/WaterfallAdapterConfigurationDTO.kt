package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BiddingMode
import com.drabenex.xmediator.core.domain.core.Duration2
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import com.google.gson.annotations.SerializedName
import java.util.Locale

internal data class WaterfallAdapterConfigurationDto(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("params") val params: Map<String, Any>,
    @SerializedName("ecpm") val ecpm: Float,
    @SerializedName("timeout") val timeout: Long,
    @SerializedName("confidence") val confidence: Int,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?,
    @SerializedName("mode") val mode: String?,
    @SerializedName("viewability_config") val viewabilityConfig: BannerViewConfigDto?,
    @SerializedName("priority") val priority: Int,
    @SerializedName("cb") val cacheable: Boolean?,
) {
    fun toDomain(): WaterfallAdapterConfiguration {

        // med_key may be absent or of any type, and only a String value is matched against the
        // known keys, so anything else yields MediationKey.DEFAULT.
        val partnerParamsMediationKey = params["med_key"]

        val obtainedMediationKey: MediationKey = if (partnerParamsMediationKey is String) {
            // Lowercasing with Locale.ENGLISH keeps the match independent of the device locale, so
            // "Abc" is compared as "abc" with each MediationKey.value, and no match gives DEFAULT.
            MediationKey.all.firstOrNull { mediationKey ->
                mediationKey.value == partnerParamsMediationKey.lowercase(Locale.ENGLISH)
            } ?: MediationKey.DEFAULT
        } else {
            MediationKey.DEFAULT
        }

        // String?.toBoolean() is true only for the text "true" in any case, so an absent key
        // (null), 1 or "yes" all give false.
        val reportSubNetwork = params["report_sub_network"]?.toString().toBoolean()
        val enableAutoRefresh = params["enable_autorefresh"]?.toString().toBoolean()
        val biddingMode = getBiddingModeOrDefault(mode)

        // A missing cb field leaves cacheable null and makes cacheableFlag false, and
        // viewabilityConfig is converted only when present.
        return WaterfallAdapterConfiguration(
            id = id,
            name = name,
            classname = classname,
            mediationKey = obtainedMediationKey,
            reportSubNetwork = reportSubNetwork,
            enableAutoRefresh = enableAutoRefresh,
            params = params,
            ecpm = ecpm,
            timeout = Duration2(timeout),
            confidence = confidence,
            notifyParams = notifyParams,
            mode = biddingMode,
            viewabilityConfiguration = viewabilityConfig?.toDomain(),
            priority = priority,
            cacheableFlag = cacheable ?: false
        )
    }

    /**
     * A null, empty or whitespace-only mode falls back to MEDIATION, and any other text is passed
     * to BiddingMode.fromValue as is.
     */
    private fun getBiddingModeOrDefault(mode: String?): BiddingMode = if (mode.isNullOrBlank()) {
        BiddingMode.MEDIATION
    } else {
        BiddingMode.fromValue(mode)
    }
}
