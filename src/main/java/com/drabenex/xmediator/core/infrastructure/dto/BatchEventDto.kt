/*
 * Carries one tracked ad event as a Gson-serialized record, with each constructor property written
 * under the JSON key named in its SerializedName annotation rather than under its Kotlin name. A
 * list of these events is nested in BatchRequestDto together with the app and sdk data. Nested
 * objects such as device, consent, show details and the lifecycle, lifetime and session scopes are
 * other DTOs serialized in place. The class holds only immutable properties, and its equals,
 * hashCode and toString all cover the same fields, so two events with equal contents compare and
 * hash alike.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.infrastructure.dto.notification.SessionScopeDto
import com.google.gson.annotations.SerializedName

/**
 * The nullable properties (waterfall_result, waterfall_position, winning_instance, show_details,
 * lts, sns, discarded_bid_instances, waterfall_info) may be null for an event, while every other
 * property must be supplied by the caller. The map-typed properties hold values of type Any, so
 * their JSON form depends on the runtime types the caller puts in them.
 */
internal class BatchEventDto(
    @SerializedName("id") private val id: String,
    @SerializedName("name") private val name: String,
    @SerializedName("elapsed_ms") private val elapsedMs: Long,
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("placement_id") private val placementId: String,
    @SerializedName("lifecycle_id") private val lifecycleId: String,
    @SerializedName("waterfall_id") private val waterfallId: String,
    @SerializedName("waterfall_result") private val waterfallResult: List<InstanceDto>?,
    @SerializedName("extra_instances") private val extraInstances: List<InstanceDto>,
    @SerializedName("waterfall_position") private val waterfallPosition: Int?,
    @SerializedName("winning_instance") private val winningInstance: InstanceDto?,
    @SerializedName("instance_result_type") private val instanceResultType: String,
    @SerializedName("extra_instances_type") private val extraInstancesType: String,
    @SerializedName("custom_event_properties") private val customEventProperties: Map<String, Any>,
    @SerializedName("user_properties") private val userProperties: UserPropertiesDto2,
    @SerializedName("type") private val type: String,
    @SerializedName("device") private val device: DeviceDto,
    @SerializedName("stats") private val stats: Map<String, Any>,
    @SerializedName("consent") private val consentInformation: ConsentDto,
    @SerializedName("notify_params") private val notifyParams: Map<String, Any>,
    @SerializedName("show_details") private val showDetails: ShowDetailsDto?,
    @SerializedName("lcs") private val lifecycleScope: ImpressionCountersDto,
    @SerializedName("lts") private val lifetimeScope: SessionStatsDto?,
    @SerializedName("sns") private val sessionScope: SessionScopeDto?,
    @SerializedName("discarded_bid_instances") private val discardedBidInstances: List<DiscardedCachedInstanceDto>?,
    @SerializedName("waterfall_info") private val waterfallInfo: WaterfallInfoDto?,
) {

    // Labels use Kotlin-side names, and several differ from both the property and its JSON key:
    // waterfall_result prints as waterfall and instance_result_type as waterfallResultType. Log
    // output therefore cannot be matched to payload keys by name alone. Nested values print
    // through their own toString.
    override fun toString(): String {
        return "BatchEventDTO(" +
                "id=$id, " +
                "name=$name, " +
                "elapsedMs=$elapsedMs, " +
                "sessionId=$sessionId, " +
                "placementId=$placementId, " +
                "lifecycleId=$lifecycleId, " +
                "waterfallId=$waterfallId, " +
                "waterfall=$waterfallResult, " +
                "extraInstances=$extraInstances, " +
                "waterfallPosition=$waterfallPosition, " +
                "winningInstance=$winningInstance, " +
                "waterfallResultType=$instanceResultType, " +
                "extraInstanceType=$extraInstancesType, " +
                "customEventProperties=$customEventProperties, " +
                "userProperties=$userProperties, " +
                "type=$type, " +
                "device=$device, " +
                "stats=$stats, " +
                "consentInformation=$consentInformation, " +
                "notifyParams=$notifyParams, " +
                "showDetails=$showDetails, " +
                "lifecycleScope=$lifecycleScope, " +
                "lifetimeScope=$lifetimeScope, " +
                "sessionScope=$sessionScope, " +
                "discardedCachedInstances=$discardedBidInstances, " +
                "waterfallInfoDto=$waterfallInfo" +
                ")"
    }

    // Compares the fields one by one in declaration order and returns false at the first
    // difference. Lists compare element by element, and order matters. Maps compare by entries.
    // Equality of nested DTOs therefore rests on their own equals.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BatchEventDto) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (elapsedMs != other.elapsedMs) return false
        if (sessionId != other.sessionId) return false
        if (placementId != other.placementId) return false
        if (lifecycleId != other.lifecycleId) return false
        if (waterfallId != other.waterfallId) return false
        if (waterfallResult != other.waterfallResult) return false
        if (extraInstances != other.extraInstances) return false
        if (waterfallPosition != other.waterfallPosition) return false
        if (winningInstance != other.winningInstance) return false
        if (instanceResultType != other.instanceResultType) return false
        if (extraInstancesType != other.extraInstancesType) return false
        if (customEventProperties != other.customEventProperties) return false
        if (userProperties != other.userProperties) return false
        if (type != other.type) return false
        if (device != other.device) return false
        if (stats != other.stats) return false
        if (consentInformation != other.consentInformation) return false
        if (notifyParams != other.notifyParams) return false
        if (showDetails != other.showDetails) return false
        if (lifecycleScope != other.lifecycleScope) return false
        if (lifetimeScope != other.lifetimeScope) return false
        if (sessionScope != other.sessionScope) return false
        if (discardedBidInstances != other.discardedBidInstances) return false
        if (waterfallInfo != other.waterfallInfo) return false

        return true
    }

    // Folds each field into a running Int with the multiply-by-31 step, letting Int overflow wrap
    // silently. The fields are the same ones equals checks, so equal events hash alike.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        // Long.hashCode xors the high and low 32 bits, so an elapsedMs of 5 contributes 5.
        result = 31 * result + elapsedMs.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + placementId.hashCode()
        result = 31 * result + lifecycleId.hashCode()
        result = 31 * result + waterfallId.hashCode()
        // A null nullable field contributes 0 at its step. An empty list instead contributes 1,
        // since List.hashCode of an empty list is 1, so null and empty waterfall_result give
        // different hashes.
        result = 31 * result + (waterfallResult?.hashCode() ?: 0)
        result = 31 * result + extraInstances.hashCode()
        result = 31 * result + (waterfallPosition?.hashCode() ?: 0)
        result = 31 * result + (winningInstance?.hashCode() ?: 0)
        result = 31 * result + instanceResultType.hashCode()
        result = 31 * result + extraInstancesType.hashCode()
        result = 31 * result + customEventProperties.hashCode()
        result = 31 * result + userProperties.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + device.hashCode()
        result = 31 * result + stats.hashCode()
        result = 31 * result + consentInformation.hashCode()
        result = 31 * result + notifyParams.hashCode()
        result = 31 * result + (showDetails?.hashCode() ?: 0)
        result = 31 * result + lifecycleScope.hashCode()
        result = 31 * result + (lifetimeScope?.hashCode() ?: 0)
        result = 31 * result + (sessionScope?.hashCode() ?: 0)
        result = 31 * result + (discardedBidInstances?.hashCode() ?: 0)
        result = 31 * result + (waterfallInfo?.hashCode() ?: 0)
        return result
    }
}
