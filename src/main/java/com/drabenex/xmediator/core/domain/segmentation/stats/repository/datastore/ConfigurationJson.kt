/*
 * Mirrors the stored configuration JSON, whose snake_case keys Gson maps to the private fields
 * through SerializedName.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.datastore

import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationSessionConfiguration
import com.google.gson.annotations.SerializedName

internal class ConfigurationJson(
    @SerializedName("max_records") private val maxRecords: Int,
    @SerializedName("max_retention_time") private val maxRetentionTime: Int,
    @SerializedName("timeframes") private val reportTimeframesSeconds: List<Int>,
    @SerializedName("interval_update_time") private val intervalUpdateTime: Long
) {
    /**
     * Arguments are positional, so they must keep the order of SegmentationSessionConfiguration's
     * constructor: records, retention, timeframes, interval.
     */
    fun toConfiguration() = SegmentationSessionConfiguration(
        maxRecords,
        maxRetentionTime,
        reportTimeframesSeconds,
        intervalUpdateTime
    )
}
