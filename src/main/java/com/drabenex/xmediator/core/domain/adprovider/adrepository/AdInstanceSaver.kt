package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.PlacementInstance
import com.drabenex.xmediator.core.domain.adprovider.waterfall.LoadableWithResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheLoadInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CachedAd
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue

/**
 * Receives every ad a waterfall loads, so a repository can keep it for later.
 */
internal interface AdInstanceSaver {

    /**
     * toSavedInstance below builds such an ad from a load: only the first success counts, valued
     * by its ecpm and priority, with the placement id taken from the load result.
     */
    fun onAdCached(cacheableAd: CachedAd)
}

/**
 * Null when the load result holds no filled instance.
 */
internal fun LoadableWithResult.toSavedInstance(): CachedAd? = getResult().firstSuccess?.let { success ->
    CachedAd(
        PlacementInstance(
            name = success.information.name,
            instanceId = success.information.id,
            instanceValue = InstanceValue(success.ecpm, success.information.priority),
            placementId = getResult().placementId,
        ),
        CacheLoadInfo(getFirstLoadable(), getResult()),
    )
}
