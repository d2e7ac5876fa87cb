package com.privonor.android.mobile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When a pre-ordered product is released, and when its pre-sale ends.
 */
final class PreorderDetails {
    private final long preorderReleaseTimeMillis;
    private final long preorderPresaleEndTimeMillis;

    PreorderDetails(final JSONObject json) throws JSONException {
        // Both times are required. A missing or non-numeric field throws JSONException.
        this.preorderReleaseTimeMillis = json.getLong("preorderReleaseTimeMillis");
        this.preorderPresaleEndTimeMillis = json.getLong("preorderPresaleEndTimeMillis");
    }
}
