package com.drabenex.xmediator.mediation.prebid_mobile.domain

import com.drabenex.xmediator.core.domain.core.Either

/**
 * Fetches an ad's markup from the URL a bid gives for it.
 */
internal interface AdmRepository {
    /**
     * The callback gets the markup text, or the Throwable that stopped the fetch.
     */
    fun getAdm(url: String, callback: (Either<Throwable, String>) -> Unit)
}
