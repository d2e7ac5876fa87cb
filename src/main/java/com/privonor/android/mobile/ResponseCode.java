/*
 * fromResponseCode searches the constants one by one for a matching numeric code. Any code without
 * its own constant, such as 9, comes back as UNKNOWN.
 */
package com.privonor.android.mobile;

/**
 * Names of the billing response codes, for printing.
 */
enum ResponseCode {
    SERVICE_DISCONNECTED(-1),
    FEATURE_NOT_SUPPORTED(-2),
    OK(0),
    USER_CANCELED(1),
    SERVICE_UNAVAILABLE(2),
    BILLING_UNAVAILABLE(3),
    ITEM_UNAVAILABLE(4),
    DEVELOPER_ERROR(5),
    ERROR(6),
    ITEM_ALREADY_OWNED(7),
    ITEM_NOT_OWNED(8),
    NETWORK_ERROR(12),
    UNKNOWN(Integer.MIN_VALUE);

    private final int code;

    ResponseCode(int code) {
        this.code = code;
    }

    static ResponseCode fromResponseCode(int code) {
        for (ResponseCode responseCode : values()) {
            if (responseCode.code == code) return responseCode;
        }
        return UNKNOWN;
    }
}
