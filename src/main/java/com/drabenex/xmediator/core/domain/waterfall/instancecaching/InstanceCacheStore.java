package com.drabenex.xmediator.core.domain.waterfall.instancecaching;

import java.util.ArrayList;

/**
 * Storage for the raw instance list used by the instance cache.
 */
public interface InstanceCacheStore {
    ArrayList getInstances();

    void setInstances(ArrayList arrayList);
}
