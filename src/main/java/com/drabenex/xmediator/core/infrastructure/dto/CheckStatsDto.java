/*
 * Serializable snapshot of check statistics: success, failed-check and failed-show counts plus two
 * optional boxed times, which Gson leaves out of the JSON when null under its default settings.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class CheckStatsDto {
    @SerializedName("s_checks")
    private final int successChecks;
    @SerializedName("time_ufc")
    private final Long timeUntilFirstCheck;
    @SerializedName("f_checks")
    private final int failedChecks;
    @SerializedName("f_shows")
    private final int failedShows;
    @SerializedName("time_ulc")
    private final Long timeUntilLastCheck;

    /**
     * Argument order differs from the field layout: all three counts come before both times.
     */
    public CheckStatsDto(int successChecks, int failedChecks, int failedShows, Long timeUntilFirstCheck,
            Long timeUntilLastCheck) {
        this.successChecks = successChecks;
        this.failedChecks = failedChecks;
        this.failedShows = failedShows;
        this.timeUntilFirstCheck = timeUntilFirstCheck;
        this.timeUntilLastCheck = timeUntilLastCheck;
    }
}
