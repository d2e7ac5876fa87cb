/*
 * Process-wide holder for initialization settings, kept in public static fields that any code can
 * replace. The static initializer gives them defaults. The single instance implements InitConfig
 * by reading those statics, so callers going through the interface see the latest assigned values.
 * Session id resolution prefers the loaded configuration and falls back to appId.
 */
package com.drabenex.xmediator.core.infrastructure.repositories;

import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryConfig;
import com.drabenex.xmediator.core.domain.cache.InstanceCachingConfig;
import com.drabenex.xmediator.core.domain.core.RetryPolicy;
import com.drabenex.xmediator.core.domain.initialization.InitConfig;
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration;
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams;
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationEntity;
import com.drabenex.xmediator.core.domain.initialization.entities.Partner;
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams;
import com.drabenex.xmediator.core.domain.tracking.BatchNotifierConfiguration;
import com.drabenex.xmediator.core.domain.tracking.TrackingConfig;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class InitializationState implements InitConfig {

    /**
     * Shared instance whose getters read the class-wide static fields, so it and any other
     * instance report identical values.
     */
    public static final InitializationState instance;

    public static InitConfiguration initializationConfig;

    public static InitParams timeouts;

    public static StatsParams expiration;
    public static List<Partner> networks;
    public static AdRepositoryConfig adProviderData;

    public static InitSettings initSettings;
    public static RetryPolicy.EnabledRetry initRetryPolicy;
    public static RetryPolicy.EnabledRetry fallbackRetryPolicy;
    public static InstanceCachingConfig adCache;
    public static TrackingConfig trackingState;
    /**
     * Returned by getSessionId whenever initializationConfig supplies no session id.
     */
    public static String appId;
    public static List<InitializationEntity> pendingEntries;

    @Override
    public InitSettings getInitSettings() {
        return initSettings;
    }

    @Override
    public AdRepositoryConfig getAdProviderConfig() {
        // Reads the static field through this, so the value is the same for every instance.
        return this.adProviderData;
    }

    @Override
    public String getSessionId() {
        // Prefer the value from the loaded configuration, falling back to the stored one.
        InitConfiguration config = initializationConfig;
        if (config != null) {
            String sessionId = config.getSession().getId();
            // A null session id falls through to appId, just as a missing configuration does.
            if (sessionId != null) {
                return sessionId;
            }
        }
        return appId;
    }

    @Override
    public InitParams getInitParams() {
        return timeouts;
    }

    public final List<Partner> getNetworks() {
        return networks;
    }

    static {
        instance = new InitializationState();
        TrackingConfig defaultTrackingState = new TrackingConfig(null, new BatchNotifierConfiguration(CollectionsKt.emptyList(), 1, 5000L, false));
        appId = "";
        // The third value is derived as 5000L * 2L = 10000L, twice the first two.
        timeouts = new InitParams(5000L, 5000L, 5000L * 2L);
        expiration = new StatsParams(24, 168);
        networks = CollectionsKt.emptyList();
        // Both retry policies share 2.0f and 120000 and differ only in the first argument, which
        // is 5000 here and 2000 for the fallback.
        initRetryPolicy = new RetryPolicy.EnabledRetry(5000, 2.0f, 120000);
        fallbackRetryPolicy = new RetryPolicy.EnabledRetry(2000, 2.0f, 120000);
        initSettings = new InitSettings();
        adProviderData = new AdRepositoryConfig(CollectionsKt.emptyList(), null, null);
        // initializationConfig, adCache and pendingEntries have no default here, so they stay null
        // until set.
        trackingState = defaultTrackingState;
    }

}
