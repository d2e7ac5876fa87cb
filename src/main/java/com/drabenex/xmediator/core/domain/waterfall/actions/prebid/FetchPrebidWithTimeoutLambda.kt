/*
 * Limits a single partner's prebid load to the auction timeout from InitializationState. When the
 * wait runs out, it builds a ServerBidResult so the caller gets a result instead of null.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.core.Duration2
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import kotlinx.coroutines.withTimeoutOrNull

// On timeout the partner gets a timeout error whose latency is the whole timeout
internal suspend fun PrebidLoader.fetchPrebidWithTimeout(partner: Partner): ServerBidResult =
    withTimeoutOrNull(InitializationState.timeouts.auctionTimeout) {
        // withTimeoutOrNull cancels this block when the timeout runs out and returns null, and the
        // elvis below turns that into a Timeout error. The block itself cannot yield null because
        // loadPrebidOrFallback returns a non-null type.
        loadPrebidOrFallback(partner)
    } ?: ServerBidResult(
        ServerBidConfiguration(partner.id, partner.name),
        error(AdapterLoadError.Timeout.toInstanceError()),
        Duration2(InitializationState.timeouts.auctionTimeout)
    )
