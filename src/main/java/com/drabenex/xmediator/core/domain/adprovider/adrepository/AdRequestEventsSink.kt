/*
 * AdInstanceSaver that ignores every cached ad: nothing is stored, logged or forwarded.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.waterfall.entities.result.CachedAd

internal object AdRequestEventsSink : AdInstanceSaver {

    override fun onAdCached(cacheableAd: CachedAd) {
        // No-op
    }
}
