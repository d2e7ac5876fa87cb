/*
 * Wraps the params a server bidder adapter returns, which the server bids with.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

class ServerBidderAdapterResponse(val params: Map<String, Any>)
