/*
 * Serialized status of a provider: an int status code, the provider's name and version strings,
 * and a boxed can-request-ads flag that may be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class ProviderStatusDto {
    @SerializedName("provider_version")
    private final String providerVersion;
    @SerializedName("provider_name")
    private final String providerName;
    @SerializedName("can_request_ads")
    private final Boolean canRequestAds;
    @SerializedName("status")
    private final int status;

    /**
     * Status comes first, then name, then version, then the flag.
     */
    public ProviderStatusDto(int status, String providerName, String providerVersion, Boolean canRequestAds) {
        this.status = status;
        this.providerName = providerName;
        this.providerVersion = providerVersion;
        this.canRequestAds = canRequestAds;
    }
}
