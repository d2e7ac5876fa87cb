package com.drabenex.xmediator.core.domain.waterfall.instancecaching;

import java.util.ArrayList;

/**
 * Storage for the discarded instances the instance cache reports.
 */
public interface InstanceCacheStore {
    ArrayList<DiscardedCachedInstance> getInstances();

    void setInstances(ArrayList<DiscardedCachedInstance> arrayList);
}
