/*
 * Global slot for network mappings keyed by string. It starts as an empty map, so readers find
 * nothing until some code assigns one.
 */
package com.drabenex.xmediator.core.infrastructure.repositories;

import java.util.Map;

import com.drabenex.xmediator.core.domain.initialization.entities.MediationNetworkMapping;
import kotlin.collections.MapsKt;

public final class NetworkMappingStore {
    public static Map<String, MediationNetworkMapping> networkMappings;
    public static final NetworkMappingStore instance;

    static {
        instance = new NetworkMappingStore();
        networkMappings = MapsKt.emptyMap();
    }

}
