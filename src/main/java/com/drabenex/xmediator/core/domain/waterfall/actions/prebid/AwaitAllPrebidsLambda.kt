/*
 * Runs one prebid fetch per partner concurrently in the calling scope and collects all the
 * results.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Results keep the order of entries, and an empty list gives an empty list; if any fetch throws,
 * awaitAll rethrows it.
 */
internal suspend fun CoroutineScope.awaitAllPrebids(
    entries: List<Partner>,
    loader: PrebidLoader
): List<ServerBidResult> = entries
    .map { entry -> async { loader.fetchPrebidWithTimeout(entry) } }
    .awaitAll()
