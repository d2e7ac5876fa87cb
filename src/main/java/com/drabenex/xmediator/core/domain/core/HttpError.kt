/*
 * Lists the HTTP failures kept for PrebidMobile compatibility: a socket timeout whose message is
 * its type name, and an unexpected error carrying its own message.
 */
package com.drabenex.xmediator.core.domain.core

@Deprecated("Used only for backwards compatibility with PrebidMobile")
sealed class HttpError {
    abstract val message: String

    object SocketTimeout : HttpError() {
        const val typeName = "SocketTimeout"
        override val message: String
            get() = typeName
    }

    data class Unexpected internal constructor(override val message: String) : HttpError()
}
