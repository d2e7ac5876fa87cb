package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.IntHashCombiner;
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.RetryPolicy;
import com.google.gson.annotations.SerializedName;

public final class RetryDto {
    @SerializedName("initial_delay_millis")
    private long initialDelayMillis;
    @SerializedName("limit")
    private int limit;
    @SerializedName("base")
    private int base;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RetryDto)) {
            return false;
        }
        RetryDto retryDto = (RetryDto) o;
        if (initialDelayMillis != retryDto.initialDelayMillis) {
            return false;
        }
        if (limit != retryDto.limit) {
            return false;
        }
        return base == retryDto.base;
    }

    @Override
    public String toString() {
        return "RetryDTO(initialDelayMillis="
                + initialDelayMillis
                + ", "
                + "limit="
                + limit
                + ", "
                + "base="
                + base
                + ')';
    }

    @Override
    public int hashCode() {
        // Hashing starts from 31 times the delay hash, folds in limit through
        // IntHashCombiner.combine with factor 31, then adds the base hash.
        int hash = Long.hashCode(initialDelayMillis) * 31;
        int combined = IntHashCombiner.combine(limit, hash, 31);
        return Integer.hashCode(base) + combined;
    }

    public final RetryPolicy toDomain() {
        // This RetryPolicy comes from the adrepository entities package, not the core package used
        // by RetryLoadConfigurationDto; fields pass in declaration order.
        return new RetryPolicy(
                initialDelayMillis,
                limit,
                base
        );
    }
}
