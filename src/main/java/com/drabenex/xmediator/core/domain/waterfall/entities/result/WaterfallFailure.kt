/*
 * Models the ways a waterfall can fail as a sealed hierarchy, so a `when` over it must cover every
 * case.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.HttpError

internal sealed class WaterfallFailure {

    object CacheError : WaterfallFailure() {
        /**
         * Each toString returns only a fixed snake_case label, so the carried HttpError or
         * LoadResult2 never shows in it.
         */
        override fun toString(): String {
            return "cache_error"
        }
    }

    data class RequestError(val httpError: HttpError) : WaterfallFailure() {
        override fun toString(): String {
            return "request_error"
        }
    }

    data class NoFill(val loadResult: LoadResult2) : WaterfallFailure() {
        override fun toString(): String {
            return "no_fill"
        }
    }
}
