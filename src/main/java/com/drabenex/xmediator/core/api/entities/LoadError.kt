/*
 * Reasons a load can fail, each with a fixed or derived human-readable message.
 */
package com.drabenex.xmediator.core.api.entities

sealed class LoadError {
    abstract val message: String

    /**
     * String interpolation and logging therefore show the message instead of the class name.
     */
    override fun toString(): String = message

    object AlreadyUsed : LoadError() {
        override val message: String
            get() = "Already used."
    }

    object NoFill : LoadError() {
        override val message: String
            get() = "Request no fill."
    }

    data class RequestFailed(
        val httpError: HttpError
    ) : LoadError() {
        /**
         * Wraps the HTTP error's own message.
         */
        override val message: String
            get() = "Request failed. Http error: ${httpError.message}"
    }
}
