/*
 * Mutable holder for three circuit-breaker settings bound by Gson to snake_case JSON keys, with no
 * logic of its own.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class CircuitBreakerConfigurationDTO(
    @SerializedName("open_circuit_time")
    var openCircuitTime: Long,
    @SerializedName("error_codes")
    var errorCodes: List<Int>,
    @SerializedName("error_count_threshold")
    var errorCountThreshold: Int
)
