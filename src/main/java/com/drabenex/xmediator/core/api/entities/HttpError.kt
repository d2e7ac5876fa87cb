/*
 * Represents an HTTP failure as either an unexpected error with its own message or a socket
 * timeout.
 */
package com.drabenex.xmediator.core.api.entities

sealed class HttpError {
    abstract val message: String

    data class Unexpected(override val message: String) : HttpError()

    object SocketTimeout : HttpError() {
        override val message: String = "SocketTimeout"
    }
}
