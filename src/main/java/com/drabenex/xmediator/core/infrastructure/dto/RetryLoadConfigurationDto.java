/*
 * Backoff settings read from JSON: integer initial and maximum delays and a float multiplier,
 * compared by value and turned into the enabled variant of the core RetryPolicy.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.core.RetryPolicy;
import com.google.gson.annotations.SerializedName;

public final class RetryLoadConfigurationDto {
    @SerializedName("initial_delay")
    private int initialDelay;
    @SerializedName("multiplier")
    private float multiplier;
    @SerializedName("max_delay")
    private int maxDelay;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RetryLoadConfigurationDto)) {
            return false;
        }
        RetryLoadConfigurationDto retryLoadConfigurationDto = (RetryLoadConfigurationDto) o;
        if (initialDelay != retryLoadConfigurationDto.initialDelay) {
            return false;
        }
        // Float.compare keeps equals consistent with Float.hashCode: NaN matches NaN, while 0.0
        // and -0.0 are treated as different.
        if (Float.compare(multiplier,
                retryLoadConfigurationDto.multiplier) != 0) {
            return false;
        }
        return maxDelay == retryLoadConfigurationDto.maxDelay;
    }

    @Override
    public String toString() {
        return "RetryLoadConfigurationDTO(initialDelay="
                + initialDelay
                + ", "
                + "multiplier="
                + multiplier
                + ", "
                + "maxDelay="
                + maxDelay
                + ')';
    }

    @Override
    public int hashCode() {
        // Computes (initialDelay*31 + multiplier hash)*31 + maxDelay; initialDelay 1, multiplier
        // 0.0 and maxDelay 5 give (31+0)*31+5 = 966.
        return Integer.hashCode(
                this.maxDelay) + (Float.hashCode(
                multiplier) + Integer.hashCode(
                initialDelay) * 31
        ) * 31;
    }

    /**
     * Always yields EnabledRetry; this mapping has no path to a disabled policy.
     */
    public final RetryPolicy.EnabledRetry toDomain() {
        return new RetryPolicy.EnabledRetry(
                this.initialDelay,
                this.multiplier,
                this.maxDelay
        );
    }
}
