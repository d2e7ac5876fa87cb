/*
 * Deserializes one bid slot from JSON and maps it through toBidSlot into the domain BidSlot. Along
 * the way it converts the ad and bid type strings to enums and each partner through
 * BidPartnerDto.toBidPartner. bidId and adType are lateinit, so any call that touches them on an
 * instance whose JSON lacked those keys throws UninitializedPropertyAccessException.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

// Fields are populated by Gson during deserialization.
internal class SlotDto {

    @SerializedName("bid_id")
    private lateinit var bidId: String

    @SerializedName("instance_id")
    private var instanceId: String? = null

    @SerializedName("ad_type")
    private lateinit var adType: String

    @SerializedName("bid_type")
    private var bidType: String? = null

    @SerializedName("partners")
    private var partners: List<BidPartnerDto>? = null

    /**
     * partners hashes by list contents, so this result depends on BidPartnerDto's own hashCode.
     */
    override fun hashCode(): Int {
        var result = bidId.hashCode()
        result = 31 * result + (instanceId?.hashCode() ?: 0)
        result = 31 * result + adType.hashCode()
        result = 31 * result + (bidType?.hashCode() ?: 0)
        result = 31 * result + (partners?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SlotDto(" +
                "bidID=$bidId, " +
                "instanceId=$instanceId, " +
                "adType=$adType, " +
                "bidType=$bidType, " +
                "bidPartners=$partners" +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SlotDto) return false

        if (bidId != other.bidId) return false
        if (instanceId != other.instanceId) return false
        if (adType != other.adType) return false
        if (bidType != other.bidType) return false
        if (partners != other.partners) return false

        return true
    }

    fun toBidSlot(): BidSlot {
        // An ad_type string matching none of the four AdType values becomes a null adType in
        // BidSlot instead of failing.
        val adTypeTyped = when (adType) {
            AdType.BANNER.value -> AdType.BANNER
            AdType.INTERSTITIAL.value -> AdType.INTERSTITIAL
            AdType.REWARDED.value -> AdType.REWARDED
            AdType.APP_OPEN.value -> AdType.APP_OPEN
            else -> null
        }

        // Unlike the ad type, an unrecognized non-null bid_type throws IllegalStateException from
        // error(), while a missing one maps to null.
        val bidTypeTyped = when (bidType) {
            null -> null
            BidType.MRAID.value -> BidType.MRAID
            BidType.VAST.value -> BidType.VAST
            else -> error("Unknown BidType: $bidType")
        }

        // A null partners list stays null rather than becoming empty, so BidSlot can still tell
        // absent partners from an empty list.
        return BidSlot(
            adType = adTypeTyped,
            bidID = bidId,
            bidType = bidTypeTyped,
            partners = partners?.map { partner -> partner.toBidPartner() },
            instanceId = instanceId,
        )
    }
}
