/*
 * Pairs a billing response code with a debug message and answers whether the code counts as
 * success. The create factories format or assemble the message and then go through the Builder.
 * forWrongState builds an ERROR result whose message names the caller, the state it needed and the
 * state it was actually in.
 */
package com.privonor.android.mobile;

import java.util.List;
import java.util.Locale;

public final class BillingResult {
    private static final List<Integer> RECOVERABLE_RESPONSE_CODES = List.of(-1, 12);

    /**
     * Zero is the only success code, so isSuccessful is true only for a response code of 0.
     */
    private static final List<Integer> SUCCESSFUL_RESPONSE_CODES = List.of(0);

    @BillingClient.BillingResponseCode
    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + ResponseCode.fromResponseCode(responseCode).toString() + ", Debug Message: " + debugMessage;
    }

    /**
     * Treats every non-success code as recoverable, including error codes.
     */
    public boolean isRecoverable() {
        return !isSuccessful();
    }

    public boolean isSuccessful() {
        return isAnyOf(SUCCESSFUL_RESPONSE_CODES);
    }

    public boolean isAnyOf(List<Integer> responseCodes) {
        // Each Integer is unboxed for the comparison, so == compares values and not references.
        return responseCodes.stream().anyMatch(responseCode -> responseCode == getResponseCode());
    }

    private BillingResult(
            @BillingClient.BillingResponseCode int responseCode,
            String debugMessage
    ) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static BillingResult create(@BillingClient.BillingResponseCode int responseCode, String debugMessageFormat, Object... args) {
        // Formats with the device's default locale, so numbers in the message follow that locale.
        return create(
                responseCode,
                String.format(Locale.getDefault(), debugMessageFormat, args)
        );
    }

    public static BillingResult create(@BillingClient.BillingResponseCode int responseCode, String debugMessage) {
        return newBuilder()
                .setResponseCode(responseCode)
                .setDebugMessage(debugMessage)
                .build();
    }

    public static BillingResult create(@BillingClient.BillingResponseCode int responseCode, String debugMessageBase, Throwable cause) {
        // Appends ":\n" and the cause's toString. For example, base "Query failed" with an
        // IOException("timeout") gives "Query failed:\njava.io.IOException: timeout". A null cause
        // leaves the base unchanged.
        final String debugMessage = String.format(
                "%s%s",
                debugMessageBase,
                cause != null ? ":\n" + cause : ""
        );

        return create(responseCode, debugMessage);
    }

    static BillingResult forWrongState(String callerName, String stateRequired, IBillingConnectionState state) {
        return create(
                BillingClient.BillingResponseCode.ERROR,
                MiscUtils.buildWrongConnectionStateErrorMessage(
                        callerName + ": Failed due to the",
                        stateRequired,
                        state
                )
        );
    }

    public static class Builder {
        @BillingClient.BillingResponseCode
        private int responseCode;
        private String debugMessage = "";

        private Builder() {
        }

        public Builder setResponseCode(@BillingClient.BillingResponseCode int responseCode) {
            this.responseCode = responseCode;

            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;

            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode, debugMessage);
        }
    }

    @BillingClient.BillingResponseCode
    private final int responseCode;
    private final String debugMessage;
}
