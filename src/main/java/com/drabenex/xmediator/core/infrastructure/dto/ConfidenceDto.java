/*
 * Immutable pair of a threshold and a timeout, serialized under those keys, with value-based
 * equality across both fields.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class ConfidenceDto {
    @SerializedName("threshold")
    private final long threshold;
    @SerializedName("timeout")
    private final long timeout;

    /**
     * Takes timeout before threshold, the reverse of the field declarations, so both long
     * arguments must be passed in that order.
     */
    public ConfidenceDto(long timeout, long threshold) {
        this.timeout = timeout;
        this.threshold = threshold;
    }

    public final long getThreshold() {
        return threshold;
    }

    public final long getTimeout() {
        return timeout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConfidenceDto)) {
            return false;
        }
        ConfidenceDto confidenceDto = (ConfidenceDto) o;
        // Timeout is compared first; both fields must match for equality.
        if (this.timeout != confidenceDto.timeout) {
            return false;
        }
        return this.threshold == confidenceDto.threshold;
    }

    @Override
    public int hashCode() {
        // Hash is 31 times the timeout hash plus the threshold hash; for timeout 2 and threshold 3
        // that is 2*31+3 = 65.
        int hashCode = Long.hashCode(this.timeout);
        return Long.hashCode(
                this.threshold) + (hashCode * 31
        );
    }

    @Override
    public String toString() {
        return "ConfidenceDTO(timeout="
                + this.timeout
                + ", "
                + "threshold="
                + this.threshold
                + ')';
    }
}
