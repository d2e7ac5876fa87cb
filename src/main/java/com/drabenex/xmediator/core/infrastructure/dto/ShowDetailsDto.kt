/*
 * Records show timing for an ad, with time_to_close and error allowed to be null, and is nested in
 * BatchEventDto under show_details.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class ShowDetailsDto(
    @SerializedName("time_to_show") private val timeToShow: Long,
    @SerializedName("time_to_close") private val timeToClose: Long?,
    @SerializedName("error") private val error: String?
) {

    override fun toString(): String {
        return "ShowDetailsDto(" +
                "timeToShow=$timeToShow, " +
                "timeToClose=$timeToClose," +
                " error=$error" +
                ")"
    }

    /**
     * A null timeToClose or error adds 0 at its step. With timeToShow 2 and both others null, the
     * hash is 31 * (31 * 2 + 0) + 0 = 1922.
     */
    override fun hashCode(): Int {
        var result = timeToShow.hashCode()
        result = 31 * result + (timeToClose?.hashCode() ?: 0)
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShowDetailsDto) return false

        if (timeToShow != other.timeToShow) return false
        if (timeToClose != other.timeToClose) return false
        if (error != other.error) return false

        return true
    }
}
