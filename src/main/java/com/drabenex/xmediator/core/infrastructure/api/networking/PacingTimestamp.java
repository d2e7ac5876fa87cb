/*
 * Wraps one pacing end timestamp as a value: two instances are equal exactly when their
 * endTimestamp values match, and hashCode uses Long.hashCode of that same field, keeping the two
 * consistent.
 */
package com.drabenex.xmediator.core.infrastructure.api.networking;

import kotlin.jvm.JvmInline;

@JvmInline
public final class PacingTimestamp {
    public final long endTimestamp;

    public PacingTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof PacingTimestamp) && endTimestamp == ((PacingTimestamp) obj).endTimestamp;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(endTimestamp);
    }

    @Override
    public String toString() {
        return "Pacing(endTimestamp=" + endTimestamp + ')';
    }
}
