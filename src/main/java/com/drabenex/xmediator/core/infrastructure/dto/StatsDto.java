/*
 * History window settings read from JSON, compared by value and mapped into a StatsConfiguration;
 * both hour counts are primitives and become 0 when their key is absent.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.initialization.entities.StatsConfiguration;
import com.google.gson.annotations.SerializedName;

public final class StatsDto {
    @SerializedName("max_history_hours")
    private int maxHistoryHours;
    @SerializedName("history_hours")
    private int historyHours;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StatsDto)) {
            return false;
        }
        StatsDto statsDto = (StatsDto) o;
        if (this.historyHours != statsDto.historyHours
        ) {
            return false;
        }
        return this.maxHistoryHours == statsDto.maxHistoryHours;
    }

    @Override
    public String toString() {
        return "StatsDTO(historyHours="
                + this.historyHours
                + ", "
                + "maxHistoryHours="
                + this.maxHistoryHours
                + ')';
    }

    @Override
    public int hashCode() {
        // Hash is 31 times historyHours plus maxHistoryHours; 24 and 72 give 24*31+72 = 816.
        return Integer.hashCode(
                this.maxHistoryHours) + (Integer.hashCode(
                this.historyHours) * 31
        );
    }

    public final StatsConfiguration toDomain() {
        // History hours go first, then the maximum, matching the order equals checks them.
        return new StatsConfiguration(
                this.historyHours,
                this.maxHistoryHours
        );
    }
}
