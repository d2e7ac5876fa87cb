/*
 * Seeds per-placement fill state on the first run, then triggers the filler service on every run.
 * The started flag, placement map, config and clock all live in the loader's shared cache, so the
 * seeded entries are visible to the fill step that follows.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryCache.AdFillReason
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryCache.AdStateEntry
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryCache.AdStateStatus

internal class LoadAdsCoroutine(private val loader: AdRepositoryFillerService) {

    suspend fun invoke() {
        // Placement states are seeded only once: lazy placements first, then eager ones.
        if (loader.cache.started.compareAndSet(false, true)) {
            // counter orders entries by seeding time: if now() returns 1000, three lazy placements
            // get 1000, 1001 and 1002.
            loader.cache.adTypeConfig.lazyPlacements.forEachIndexed { index, p ->
                val counter = loader.cache.timeProvider.now() + index
                loader.cache.placementStates[p.id] = AdStateEntry(
                    placementId = p.id,
                    state = AdStateStatus.LAZY,
                    reason = AdFillReason.HIGH,
                    showLoading = p.showLoading,
                    focused = p.focused,
                    counter = counter,
                )
            }

            // Eager entries start IDLE instead of LAZY; an id that appears in both lists ends up
            // with the eager entry, because it is written last.
            loader.cache.adTypeConfig.eagerPlacements.forEachIndexed() { index, p ->
                val counter = loader.cache.timeProvider.now() + index

                loader.cache.placementStates[p.id] = AdStateEntry(
                    placementId = p.id,
                    state = AdStateStatus.IDLE,
                    reason = AdFillReason.HIGH,
                    showLoading = p.showLoading,
                    focused = p.focused,
                    counter = counter
                )
            }
        }

        // Runs even when seeding was skipped, so repeated invocations fill again without resetting
        // the placement states.
        AdRepositoryFillerService.fill(loader)
    }
}
