/*
 * Serialized session show statistics: a first-show timestamp, optional last-show timestamp and
 * show count, and a per-provider CPM map under "fcpm".
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SessionStatsDto {
    @SerializedName("tsla")
    private final Long lastShowTimestamp;
    @SerializedName("tsfa")
    private final long firstShowTimestamp;
    @SerializedName("fcpm")
    private final Map<String, Float> cpmByProvider;
    @SerializedName("sc")
    private final Integer showCount;

    /**
     * Takes a raw LinkedHashMap, so its keys and values are not type-checked at compile time; its
     * insertion order becomes the order Gson writes the entries.
     */
    public SessionStatsDto(long firstShowTimestamp, Long lastShowTimestamp, Integer showCount,
            LinkedHashMap cpmByProvider) {
        this.firstShowTimestamp = firstShowTimestamp;
        this.lastShowTimestamp = lastShowTimestamp;
        this.showCount = showCount;
        this.cpmByProvider = cpmByProvider;
    }
}
