/*
 * Holds one partner's id, name, class name, parameters, optional insertion-ordered bid config,
 * init timeout, early-init flag and bidding mode.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import java.util.LinkedHashMap

internal data class Partner(
    val id: String,
    val name: String,
    val classname: String,
    val params: Map<String, Any>,
    val bidConfig: LinkedHashMap<String, Any>?,
    val initTimeout: Long,
    val earlyInit: Boolean,
    val mode: BiddingMode
)
