/*
 * Flattens one viewer event into a numbered record whose JSON keys for Gson are fixed by the
 * annotations; the private constructor leaves from as the only way to build one.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.google.gson.annotations.SerializedName

internal class EventDetailInfo private constructor(
    @SerializedName("number")
    val number: Int,

    @SerializedName("type")
    val type: String,

    @SerializedName("timestamp")
    val timestamp: Long,

    @SerializedName("lifecycle_id")
    val lifecycleId: String?
) {
    companion object {
        fun from(number: Int, event: ViewerEvent): EventDetailInfo = EventDetailInfo(
            number = number,
            type = event.type.name,
            timestamp = event.timestamp,
            lifecycleId = event.lifecycleId
        )
    }
}
