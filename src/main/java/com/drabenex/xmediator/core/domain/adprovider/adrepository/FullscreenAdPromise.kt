/*
 * Hands out a cached fullscreen ad only if it is still ready to show, deferring that check until
 * the second loadable is requested. Before that, it exposes a placeholder adapter and the load
 * result given at creation. On request it pops entries in order and skips unready interstitial,
 * rewarded or app-open ads. Each skipped entry is reported through the optional callback and has
 * its adapter destroyed, until a usable entry is found or the cache runs out.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CachedAd
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.adRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class FullscreenAdPromise(
    private val cacheService: AdCacheService,
    private var internalLoadResult: InternalLoadResult,
    private val onUnavailable: ((CachedAd) -> Unit)?
) : LoadableResult {

    private var loadable: Loadable = PlaceholderAdapter() // placeholder until an ad is taken from the cache

    override fun getFirstLoadable(): Loadable = loadable
    override fun getResult(): InternalLoadResult = internalLoadResult

    /**
     * When no usable entry is found, the previous loadable and result remain, yet any unready
     * entries popped along the way are still destroyed.
     */
    override fun getSecondLoadable(): Loadable {
        findReadyCacheEntry()?.apply {
            cacheLoadInfo?.let {
                loadable = it.adapter
                internalLoadResult = it.internalLoadResult
            }
        }
        XMediatorLogger.debug(Category.adRepository) { fullscreenCallingMessage }
        return loadable
    }

    // Takes entries from the cache, destroying fullscreen ads that are no longer ready.
    private fun findReadyCacheEntry(): CachedAd? {
        var entry = cacheService.pop()
        // For example, with an unready interstitial followed by a ready rewarded ad, the first is
        // reported and destroyed and the second is returned.
        while (entry != null) {
            val type = entry.cacheLoadInfo.internalLoadResult.adType
            when (type) {
                // Banner entries are returned without any readiness check.
                AdType.BANNER -> return entry
                AdType.INTERSTITIAL,
                AdType.REWARDED,
                AdType.APP_OPEN -> {
                    // An adapter that is not Showable counts as unready and is discarded.
                    val loadable = entry.cacheLoadInfo.adapter as? Showable
                    if (loadable?.isReady() == true) {
                        return entry
                    } else {
                        // The callback runs before destroy, so it receives the entry with its
                        // adapter still intact.
                        onUnavailable?.invoke(entry)
                        XMediatorLogger.warning(Category.adRepository) {
                            unavailableMessage(type, entry)
                        }
                        entry.cacheLoadInfo.adapter.destroy()
                        entry = cacheService.pop()
                    }
                }
            }
        }
        return null
    }

    companion object {
        private val fullscreenCallingMessage: String
            get() {
                return "AdPromiseFullscreen calling cacheService"
            }

        private fun unavailableMessage(type: AdType, entry: CachedAd?): String {
            return " $type - no longer available $entry"
        }
    }
}
