package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * A MAX ad that loads to make a bid; once it has bid, the loaded ad is what a won bid shows.
 */
interface AppLovinAdapterAd {
    /**
     * Each call loads once and returns either the bid or the load error.
     */
    suspend fun getBid(): Either<AdapterLoadError, BidResult>
}
