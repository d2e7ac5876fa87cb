/*
 * Maps a named set of network string pairs into a MediationNetworkMapping, passing the name and
 * map as they are, null included.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.initialization.entities.MediationNetworkMapping;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class NetworkConfigDto {
    @SerializedName("name")
    private String name;
    @SerializedName("networks")
    private Map<String, String> networks;

    public final MediationNetworkMapping toDomain() {
        return new MediationNetworkMapping(
                this.name,
                this.networks
        );
    }
}
