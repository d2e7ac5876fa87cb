package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * The creative kind a bid slot asks for; value is the server's name for it.
 */
enum class BidType(val value: String) {
    /**
     * value must match the server's text exactly.
     */
    MRAID("mraid"),
    VAST("vast"),
}
