/*
 * Builds a record of one impression from a load result. from takes the success result out of a
 * LoadResult, copies its pricing and network fields, adds the caller's id, placement and ad space,
 * and keeps the whole LoadResult as waterfallResult. The constructor is internal, so outside code
 * can only read these records.
 */
package com.drabenex.xmediator.core.api.entities

public class ImpressionData internal constructor(
    public val ecpm: Float,
    public val revenue: Float,
    public val mediation: String,
    public val adNetwork: String,
    @Suppress("DEPRECATION")
    @Deprecated(
        "This field is deprecated and will be removed in a future release. Please use adNetwork instead.",
        ReplaceWith("adNetwork")
    )
    public val networkName: String,
    public val subNetworkName: String?,
    public val creativeId: String?,
    public val adSpace: String?,
    public val placementId: String,
    public val waterfallResult: LoadResult,
    public val id: String
) {

    public override fun toString(): String {
        return "ImpressionData(" +
                "ecpm=$ecpm, " +
                "revenue=$revenue, " +
                "adNetwork=$adNetwork, " +
                "mediation=$mediation, " +
                "networkName=$networkName, " +
                "subNetworkName=$subNetworkName, " +
                "id=$id, " +
                "creativeId=$creativeId, " +
                "placementId=$placementId, " +
                "adSpace=$adSpace, " +
                "waterfallResult=$waterfallResult" +
                ")"
    }

    @Suppress("DEPRECATION")
    public companion object {
        public fun from(id: String, loadResult: LoadResult, placementId: String, adSpace: String?): ImpressionData? {
            // A load result with no success result produces no impression, so callers get null
            // instead of a partly filled record.
            val result = loadResult.successResultOrNull() ?: return null

            return ImpressionData(
                ecpm = result.ecpm,
                revenue = result.ecpm / 1000f,
                mediation = result.mediation,
                adNetwork = result.adNetwork,
                networkName = result.networkName,
                subNetworkName = result.subNetworkName,
                creativeId = result.creativeId,
                adSpace = adSpace,
                placementId = placementId,
                waterfallResult = loadResult,
                id = id
            )
        }
    }
}
