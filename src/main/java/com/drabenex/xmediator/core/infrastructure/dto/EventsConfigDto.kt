/*
 * Receives event tracking settings from Gson, which fills the fields after construction, and
 * converts them into a TrackingConfig for the domain.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.TrackingConfig
import com.google.gson.annotations.SerializedName

internal class EventsConfigDto {

    @SerializedName("sampling")
    private var sampling: EventsSamplingDTO? = null

    /**
     * batch is lateinit, so if the JSON had no batch entry, toTrackingConfig, hashCode and
     * toString throw UninitializedPropertyAccessException. equals throws it too once it gets past
     * the sampling check.
     */
    @SerializedName("batch")
    private lateinit var batch: BatchNotifierConfigDto

    /**
     * A missing sampling entry passes null into TrackingConfig.
     */
    fun toTrackingConfig(): TrackingConfig =
        TrackingConfig(sampling?.toDomain(), batch.toTrackingConfig())

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is EventsConfigDto -> return false
            sampling != other.sampling -> return false
            batch != other.batch -> return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result: Int
        result = (sampling?.hashCode() ?: 0)
        result = result * 31 + batch.hashCode()
        return result
    }

    override fun toString(): String {
        return "EventsConfigDTO(sampling=$sampling, batch=$batch)"
    }
}
