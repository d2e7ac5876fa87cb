/*
 * Contract for caching instance configurations: getOrCreate yields a CacheableConfiguration for an
 * InstanceValue, getCachedInstances lists current entries as CacheInfo, and setMinCpm takes a
 * boxed Float rather than a primitive.
 */
package com.drabenex.xmediator.core.domain.waterfall.instancecaching;

import com.drabenex.xmediator.core.domain.cache.CacheInfo;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableConfiguration;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue;

import java.util.ArrayList;
import java.util.List;

public interface InstanceCache {
    CacheableConfiguration getOrCreate(
            InstanceValue instanceValue
    );

    List<CacheInfo> getCachedInstances();

    void setMinCpm(Float floatValue);

    /**
     * Offers a waterfall's left-over instances to the cache.
     */
    boolean removeInstances(ArrayList<CacheableConfiguration> arrayList);
}
