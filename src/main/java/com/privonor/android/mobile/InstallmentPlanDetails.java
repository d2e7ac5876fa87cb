/*
 * The constructor reads both counts from the JSON object. A missing or non-numeric key throws
 * JSONException to the caller, so no partly filled instance is ever created.
 */
package com.privonor.android.mobile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many payments a subscription's installment plan commits to.
 */
final class InstallmentPlanDetails {
    private final long commitmentPaymentsCount;
    private final long subsequentCommitmentPaymentsCount;

    InstallmentPlanDetails(final JSONObject json) throws JSONException {
        this.commitmentPaymentsCount = json.getLong("commitmentPaymentsCount");
        this.subsequentCommitmentPaymentsCount = json.getLong("subsequentCommitmentPaymentsCount");
    }
}
