/*
 * Builds a shareable summary of a list of viewer events: placement id, uuid and ad type are taken
 * from the first event, and every event becomes a numbered EventDetailInfo. toString returns the
 * result of toJsonString.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString

internal class EventDetailsShareInfo private constructor(

    @SerializedName("placement_id")
    val placementId: String,

    @SerializedName("uuid")
    val uuid: String?,

    @SerializedName("ad_type")
    val adType: String,

    @SerializedName("events")
    val events: List<EventDetailInfo>
) {
    override fun toString(): String = this.toJsonString()

    companion object {
        // The list must not be empty, since first() throws on an empty list.
        fun from(details: List<ViewerEvent>): EventDetailsShareInfo {
            val placementId = details.first().placementId
            val uuid = details.first().uuid
            val adType = details.first().adType.name
            // Numbers count down, so with three events the first gets 3 and the last gets 1.
            val events = details.mapIndexed { index, event ->
                EventDetailInfo.from(
                    number = details.size - index,
                    event = event
                )
            }

            return EventDetailsShareInfo(
                placementId = placementId,
                uuid = uuid,
                adType = adType,
                events = events
            )
        }
    }
}
