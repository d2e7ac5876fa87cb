// Stand-in for the store SDK's tracking id (com.privonor.android.store): 32 to 36 letters, digits or
// dashes.
package com.privonor.android.store.entity.request.payment;

public final class TrackingId {
    private final String value;

    private TrackingId(String value) { this.value = value; }

    public static TrackingId parse(String value) {
        if (value == null || !value.matches("[A-Za-z0-9-]{32,36}")) {
            throw new IllegalArgumentException("Tracking ID must be 32 to 36 letters, digits or dashes");
        }
        return new TrackingId(value);
    }

    public String getValue() { return value; }
}
