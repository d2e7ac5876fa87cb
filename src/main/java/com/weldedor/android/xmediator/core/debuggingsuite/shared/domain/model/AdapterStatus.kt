/*
 * Models an adapter's status as one of three cases that all expose an id: successful with SDK and
 * adapter versions, missing with an error text that defaults to "Adapter Missing", or unknown with
 * the id alone.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

sealed interface AdapterStatus{
    val id: String

    data class Successful(
        override val id: String,
        val sdkVersion: String,
        val adapterVersion: String,
    ) : AdapterStatus

    data class MissingAdapter(
        override val id: String,
        val error: String = "Adapter Missing",
    ) : AdapterStatus

    data class Unknown(
        override val id: String,
    ) : AdapterStatus
}
