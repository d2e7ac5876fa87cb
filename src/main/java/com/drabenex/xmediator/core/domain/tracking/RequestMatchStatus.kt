package com.drabenex.xmediator.core.domain.tracking

/**
 * The events tracked for an ad; value is the name the backend uses in batch triggers, sampling
 * lists and the events it receives.
 */
enum class RequestMatchStatus(val value: String) {
    UnmatchedRequest("unmatched_request"),
    MatchedRequest("matched_request"),
    Impression("impression"),
    ImpressionError("impression_error"),
    Clicked("clicked"),
    EarnedReward("earned_reward"),
    Closed("closed");

    companion object {
        /**
         * Returns null, rather than throwing, for a name no entry has; the match is exact and
         * case-sensitive.
         */
        fun fromValue(value: String): RequestMatchStatus? = entries.firstOrNull { it.value == value }
    }
}
