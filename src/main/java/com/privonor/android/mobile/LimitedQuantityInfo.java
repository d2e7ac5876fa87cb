package com.privonor.android.mobile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many of a one-time offer can be bought, and how many are left.
 */
final class LimitedQuantityInfo {
    private final long maximumQuantity;
    private final long remainingQuantity;

    /**
     * Both quantities are required. A missing or non-numeric field throws JSONException.
     */
    LimitedQuantityInfo(final JSONObject json) throws JSONException {
        this.maximumQuantity = json.getLong("maximumQuantity");
        this.remainingQuantity = json.getLong("remainingQuantity");
    }
}
