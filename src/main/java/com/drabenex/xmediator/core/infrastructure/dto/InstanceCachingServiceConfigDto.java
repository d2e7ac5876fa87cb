/*
 * Carries the instance cache size read from JSON and converts it to a CacheConfiguration; equality
 * and hashing use that single size value.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.cache.CacheConfiguration;
import com.google.gson.annotations.SerializedName;

public final class InstanceCachingServiceConfigDto {
    @SerializedName("size")
    private int size;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InstanceCachingServiceConfigDto)) {
            return false;
        }
        InstanceCachingServiceConfigDto instanceCachingServiceConfigDto = (InstanceCachingServiceConfigDto) o;
        return size == instanceCachingServiceConfigDto.size;
    }

    @Override
    public String toString() {
        return "InstanceCachingServiceConfigDTO(size="
                + this.size
                + ')';
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so a size of 5 hashes to 5.
        return Integer.hashCode(
                this.size
        );
    }

    public final CacheConfiguration toDomain() {
        return new CacheConfiguration(
                this.size
        );
    }
}
