/*
 * Immutable holder for one int counter, which Gson reads and writes under the key "co". Equality
 * and hashing depend only on that counter, so two instances with the same count are equal and
 * share a hash.
 */
package com.drabenex.xmediator.core.infrastructure.dto.notification;

import com.google.gson.annotations.SerializedName;

public final class AdTypeStatusDto {
    @SerializedName("co")
    private final int counter;

    public AdTypeStatusDto(int counter) {
        this.counter = counter;
    }

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder("AdTypeStatusDto(counter=");
        result.append(this.counter);
        result.append(')');
        return result.toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AdTypeStatusDto)) return false;
        if (this.counter != ((AdTypeStatusDto) other).counter) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.counter);
    }
}
