package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.banner.ViewabilityArea;
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration;
import com.google.gson.annotations.SerializedName;

public final class BannerViewConfigDto {
    @SerializedName("min_view_points")
    private Long minViewPoints;
    @SerializedName("use_network_callback")
    private Boolean useNetworkCallback;
    @SerializedName("view_error_threshold")
    private Long viewErrorThreshold;
    @SerializedName("interval")
    private Long interval;
    @SerializedName("min_view_perc")
    private Float minViewPercentage;
    @SerializedName("min_view_time")
    private long minViewTime;

    public final ViewabilityConfiguration toDomain() {
        boolean useCallback;
        ViewabilityArea minVisibleArea;
        long errorThresholdMs;
        long intervalMs;
        long minTime = minViewTime;
        Long configuredInterval = interval;
        // A missing interval falls back to the interval of ViewabilityConfiguration's DEFAULT.
        if (configuredInterval != null) {
            intervalMs = configuredInterval;
        } else {
            intervalMs = ViewabilityConfiguration.Companion.getDEFAULT().getInterval();
        }
        Long points = minViewPoints;
        Float percentage = minViewPercentage;
        // Pixel points win over percentage: with min_view_points 50 and min_view_perc 0.5 the area
        // is Pixels(50); only when both are absent does the DEFAULT area apply.
        if (points != null) {
            minVisibleArea = new ViewabilityArea.Pixels(points);
        } else if (percentage != null) {
            minVisibleArea = new ViewabilityArea.Ratio(percentage);
        } else {
            minVisibleArea = ViewabilityConfiguration.Companion.getDEFAULT().getMinVisibleArea();
        }
        Boolean callbackFlag = useNetworkCallback;
        // A missing use_network_callback means the network callback is not used.
        if (callbackFlag != null) {
            useCallback = callbackFlag;
        } else {
            useCallback = false;
        }
        Long errorThreshold = viewErrorThreshold;
        // Without view_error_threshold the error threshold reuses min_view_time, so 1000 becomes
        // 1000, or 0 if that key is missing too.
        if (errorThreshold != null) {
            errorThresholdMs = errorThreshold;
        } else {
            errorThresholdMs = minTime;
        }
        return new ViewabilityConfiguration(minTime, intervalMs, minVisibleArea, useCallback, errorThresholdMs);
    }
}
