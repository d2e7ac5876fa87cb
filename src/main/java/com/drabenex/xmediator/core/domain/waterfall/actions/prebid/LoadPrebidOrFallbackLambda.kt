/*
 * Finds the bid that handles a partner and loads it. When no bid is found, it falls back to an
 * InvalidClassname error with zero latency.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.core.Duration2
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult

/**
 * The fallback is taken only when findBid returns null. The error result still carries the
 * partner's id and name, so it names which partner failed.
 */
internal suspend fun PrebidLoader.loadPrebidOrFallback(partner: Partner): ServerBidResult =
    findBid(handles = partner)?.let { loadPrebid(bid = it) }
        ?: ServerBidResult(
            ServerBidConfiguration(partner.id, partner.name),
            error(AdapterLoadError.InvalidClassname.toInstanceError()),
            Duration2.ZERO
        )
