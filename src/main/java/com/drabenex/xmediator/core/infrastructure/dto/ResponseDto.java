/*
 * Holds the string found under the "x3m-response" key, read through component1.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class ResponseDto {
    @SerializedName("x3m-response")
    private String response;

    public final String component1() {
        return response;
    }
}
