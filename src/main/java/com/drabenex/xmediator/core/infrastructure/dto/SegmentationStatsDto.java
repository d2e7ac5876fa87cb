/*
 * Converts segmentation stats settings from JSON into a SegmentationSessionConfiguration, copying
 * record limit and retention as read and filling a missing timeframe list or update interval from
 * the DEFAULT configuration.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationSessionConfiguration;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.ranges.RangesKt;

public final class SegmentationStatsDto {
    @SerializedName("iut_ms")
    private Long intervalUpdateMs;
    @SerializedName("max_rec")
    private int maxRecords;
    @SerializedName("ret_sec")
    private int retentionSeconds;
    @SerializedName("tfs")
    private List<Integer> timeframes;

    public final SegmentationSessionConfiguration toDomain() {
        long intervalUpdateTime;
        SegmentationSessionConfiguration segmentationSessionConfiguration = SegmentationSessionConfiguration.DEFAULT;
        int maxRecords = this.maxRecords;
        int retentionSeconds = this.retentionSeconds;
        List<Integer> list = timeframes;
        // A null timeframe list, as when the key is absent, reuses the DEFAULT report timeframes.
        if (list == null) {
            list = SegmentationSessionConfiguration.DEFAULT.reportTimeframesSeconds;
        }
        Long configuredInterval;
        if ((configuredInterval = intervalUpdateMs) != null) {
            intervalUpdateTime = configuredInterval;
        } else {
            intervalUpdateTime = SegmentationSessionConfiguration.DEFAULT.intervalUpdateTimeMs;
        }
        // Interval is raised to at least 1000 ms: 200 becomes 1000, 5000 stays 5000, and this
        // floor applies to the DEFAULT value too.
        return new SegmentationSessionConfiguration(maxRecords, retentionSeconds, list,
                RangesKt.coerceAtLeast(intervalUpdateTime, 1000L));
    }
}
