/*
 * Holds an optional cache reason read from JSON key cr, null when absent.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class WaterfallInfoDto(
    @SerializedName("cr") val cacheReason: String? = null
)
