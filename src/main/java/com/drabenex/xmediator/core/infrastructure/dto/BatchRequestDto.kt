/*
 * Wraps a list of BatchEventDto records with the app and sdk descriptions and an optional
 * per-ad-type stats series under the key tfs, forming the body Gson serializes for one batch.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class BatchRequestDto(
    @SerializedName("events") private val events: List<BatchEventDto>,
    @SerializedName("app") private val app: AppDto,
    @SerializedName("sdk") private val sdk: SdkDto,
    @SerializedName("tfs") private val behavioralStatsReportTimeSeries: List<AdTypeStatsDto>?,
) {

    override fun toString(): String {
        return "BatchRequestDTO(" +
                "events=$events, " +
                "app=$app, " +
                "sdk=$sdk, " +
                "behavioralStatsReportTimeSeries=$behavioralStatsReportTimeSeries" +
                ")"
    }

    /**
     * Events compare element by element in order, so the same events in a different order make two
     * requests unequal. A null tfs series equals only another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BatchRequestDto) return false

        if (events != other.events) return false
        if (app != other.app) return false
        if (sdk != other.sdk) return false
        if (behavioralStatsReportTimeSeries != other.behavioralStatsReportTimeSeries) return false

        return true
    }

    override fun hashCode(): Int {
        var result = events.hashCode()
        result = 31 * result + app.hashCode()
        result = 31 * result + sdk.hashCode()
        result = 31 * result + (behavioralStatsReportTimeSeries?.hashCode() ?: 0)
        return result
    }
}
