/*
 * Holds the batch notifier settings that Gson reads from JSON and converts them through
 * toTrackingConfig into the domain BatchNotifierConfiguration. Call it only after deserialization
 * has set triggers.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.BatchNotifierConfiguration
import com.drabenex.xmediator.core.domain.tracking.RequestMatchStatus
import com.google.gson.annotations.SerializedName

internal class BatchNotifierConfigDto {

    /**
     * This property is lateinit. If the JSON lacked this key, reading it in toTrackingConfig,
     * hashCode, equals or toString throws UninitializedPropertyAccessException.
     */
    @SerializedName("triggers")
    private lateinit var triggers: List<String>

    @SerializedName("max_size")
    private var maxSize: Int = 0

    @SerializedName("max_idle_ms")
    private var maxIdleMs: Long = 0

    /**
     * Kept nullable so an absent key stays null here, and toTrackingConfig turns that null into
     * false.
     */
    @SerializedName("ignore_ban_triggers")
    private var ignoreBanTriggers: Boolean? = null

    fun toTrackingConfig(): BatchNotifierConfiguration {
        // Triggers for which RequestMatchStatus.fromValue returns null are dropped. For example,
        // ["a", "b"] with only "a" recognized yields a one-element list.
        val matchStatuses = triggers.mapNotNull { RequestMatchStatus.fromValue(it) }
        return BatchNotifierConfiguration(
            triggers = matchStatuses,
            maxSize = maxSize,
            maxIdleMillis = maxIdleMs,
            ignoreBanTriggers = ignoreBanTriggers ?: false,
        )
    }

    override fun hashCode(): Int {
        var result = triggers.hashCode()
        result = 31 * result + maxSize.hashCode()
        result = 31 * result + maxIdleMs.hashCode()
        result = 31 * result + (ignoreBanTriggers?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BatchNotifierConfigDto) return false

        if (triggers != other.triggers) return false
        if (maxSize != other.maxSize) return false
        if (maxIdleMs != other.maxIdleMs) return false
        if (ignoreBanTriggers != other.ignoreBanTriggers) return false

        return true
    }

    override fun toString(): String {
        return "BatchNotifierConfigDTO(" +
                "triggers=$triggers, " +
                "maxSize=$maxSize, " +
                "maxIdle=$maxIdleMs, " +
                "ignoreBanTriggers=$ignoreBanTriggers" +
                ")"
    }
}
