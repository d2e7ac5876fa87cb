/*
 * Holds an adapter error code, its name and an optional reason.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.error

internal data class PBMError(
    val adapterCode: Int,
    val errorName: String,
    val reason: String?
)
