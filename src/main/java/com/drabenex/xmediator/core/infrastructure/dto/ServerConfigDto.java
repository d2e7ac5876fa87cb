/*
 * Converts the bulk endpoint and token read from JSON into a ServerConfiguration, turning either
 * missing value into an empty string.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.utils.logging.config.ServerConfiguration;
import com.google.gson.annotations.SerializedName;

public final class ServerConfigDto {
    @SerializedName("bulk_endpoint")
    private String bulkEndpoint;
    @SerializedName("token")
    private String token;

    public final ServerConfiguration toDomain() {
        String endpoint = this.bulkEndpoint;
        String emptyString = "";
        if (endpoint == null) {
            endpoint = emptyString;
        }
        String tokenValue = this.token;
        // The emptyString variable is reused to carry the token when one is present, so at the
        // return it holds the token rather than an empty value.
        if (tokenValue != null) {
            emptyString = tokenValue;
        }
        return new ServerConfiguration(endpoint, emptyString);
    }
}
