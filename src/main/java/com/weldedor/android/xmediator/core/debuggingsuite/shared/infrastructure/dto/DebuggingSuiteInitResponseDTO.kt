/*
 * Carries the parsed debugging-suite init response and builds the domain response by handing each
 * part to its own converter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.DebuggingSuiteInitResponse

data class DebuggingSuiteInitResponseDTO(
    @SerializedName("med_app_key")
    val appKey: String,
    @SerializedName("abs")
    val abTests: List<ABTestDTO>,
    @SerializedName("networks")
    val networks: Map<String, NetworkDTO>,
    @SerializedName("mediators")
    val mediators: List<MediatorDTO>
) {

    /**
     * The networks map, keyed by network id, becomes a flat list of networks.
     */
    fun toDebuggingSuiteInitResponse(): DebuggingSuiteInitResponse {
        return DebuggingSuiteInitResponse(
            appKey,
            abTests.toABTests(),
            networks.toNetworks(),
            mediators.toMediators()
        )
    }
}
