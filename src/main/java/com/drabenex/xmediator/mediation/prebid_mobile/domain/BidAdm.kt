/*
 * Supplies a bid's ad markup asynchronously, giving the callback either an AdapterLoadError or the
 * markup string.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal interface BidAdm {
    fun getAdm(callback: (Either<AdapterLoadError, String>) -> Unit)
}
