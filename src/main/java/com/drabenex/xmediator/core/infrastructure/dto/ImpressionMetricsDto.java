/*
 * Serialized impression metrics: impression count and cpm are primitives and always written, while
 * clicks and view time are boxed and may be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class ImpressionMetricsDto {
    @SerializedName("vt")
    private final Long viewTime;
    @SerializedName("cpm")
    private final double cpm;
    @SerializedName("cls")
    private final Integer clicks;
    @SerializedName("imp")
    private final int impressions;

    /**
     * Constructor order is impressions, cpm, clicks, view time.
     */
    public ImpressionMetricsDto(int impressions, double cpm, Integer clicks, Long viewTime) {
        this.impressions = impressions;
        this.cpm = cpm;
        this.clicks = clicks;
        this.viewTime = viewTime;
    }
}
