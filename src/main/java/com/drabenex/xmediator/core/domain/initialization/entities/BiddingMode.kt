package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * How a partner or waterfall instance is served: plain mediation, or through a client or server
 * bid.
 */
enum class BiddingMode {
    /**
     * The fallback for unknown or empty text, so a missing value means plain mediation.
     */
    MEDIATION,
    CLIENT_BIDDING,
    SERVER_BIDDING;

    companion object {
        /**
         * Matches the server's text without regard to case; unknown text is served as MEDIATION.
         */
        fun fromValue(value: String): BiddingMode =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: MEDIATION
    }
}
