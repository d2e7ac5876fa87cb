/*
 * Defers taking an ad from the cache until its second loadable is requested. Until then it exposes
 * a do-nothing banner placeholder and the load result supplied at creation. A successful pop swaps
 * in the cached adapter and that entry's own load result. An empty cache leaves both unchanged and
 * logs a warning.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.adRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class CachedAdPromise(
    private val cacheService: AdCacheService,
    private var internalLoadResult: InternalLoadResult
) : LoadableResult {

    private var loadable: Loadable = EmbeddableAdPromise() // placeholder until an ad is taken from the cache

    override fun getFirstLoadable(): Loadable = loadable
    override fun getResult(): InternalLoadResult = internalLoadResult

    /**
     * Each call pops again, so two calls consume two entries. On an empty cache it returns the
     * previous loadable, which may still be the placeholder.
     */
    override fun getSecondLoadable(): Loadable {
        val value = cacheService.pop()
        if (value != null) {
            loadable = value.cacheLoadInfo.adapter
            internalLoadResult = value.cacheLoadInfo.internalLoadResult
        } else {
            XMediatorLogger.warning(Category.adRepository) { cacheEmptyMessage }
        }

        return loadable
    }

    companion object {
        private val cacheEmptyMessage: String
            get() {
                return "ban(adPromise) Cache is empty when consuming"
            }
    }
}
