/*
 * The constructor reads both bounds from the JSON object. A missing or non-numeric key throws
 * JSONException to the caller.
 */
package com.privonor.android.mobile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When a one-time offer can be bought.
 */
final class ValidTimeWindow {
    private final long startTimeMillis;
    private final long endTimeMillis;

    ValidTimeWindow(final JSONObject json) throws JSONException {
        this.startTimeMillis = json.getLong("startTimeMillis");
        this.endTimeMillis = json.getLong("endTimeMillis");
    }
}
