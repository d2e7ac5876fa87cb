/*
 * Pairs a client bidder's configuration with its bid or InstanceError and latency; configuration
 * compares by reference in equals.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either

internal data class ClientBidResult(
    val configuration: ClientBidConfiguration,
    val value: Either<InstanceError, ClientBid>,
    val latency: Duration
)
