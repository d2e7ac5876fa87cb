/*
 * Serialized impression counters: an int counter, nested CheckStatsDto stats under "opp", a
 * primitive ot and an optional boxed pal.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class ImpressionCountersDto {
    @SerializedName("counter")
    private final int counter;
    @SerializedName("opp")
    private final CheckStatsDto opportunity;
    @SerializedName("ot")
    private final long ot;
    @SerializedName("pal")
    private final Long pal;

    /**
     * Parameters come in a different order from the fields, starting with the nested stats.
     */
    public ImpressionCountersDto(CheckStatsDto opportunity, Long pal, long ot, int counter) {
        this.opportunity = opportunity;
        this.pal = pal;
        this.ot = ot;
        this.counter = counter;
    }

    public static final class Builder {
    }
}
