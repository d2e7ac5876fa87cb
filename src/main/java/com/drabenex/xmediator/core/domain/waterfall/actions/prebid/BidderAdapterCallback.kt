package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import kotlin.coroutines.Continuation

/**
 * Where a client bidder factory hands the created bidder adapter: the continuation of the
 * suspended bid request.
 */
interface BidderAdapterCallback : Continuation<Either<AdapterLoadError, BidderAdapter>>
