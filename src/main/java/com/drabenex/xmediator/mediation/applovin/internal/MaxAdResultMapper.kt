/*
 * Converts MaxAd results into prices, bid results and log strings for the AppLovin adapter.
 * revenueOf is the one pricing rule, used both by toBidInfo at load time and by the revenue
 * callback at impression time.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

internal object MaxAdResultMapper {
    /**
     * Zero revenue is checked in order: test mode gives 0.01 before the accept-no-ecpm flag gives
     * 0.0139, and only reported revenue is scaled.
     */
    fun revenueOf(ad: MaxAd): Float {
        // Fixed fallback prices when the network reports no revenue
        return if (SdkInitializer.initParams?.isTest == true && ad.revenue == 0.0) {
            0.01f
        } else if (XMediatorMaxMediationNetwork.adapterMaxAcceptNoEcpm && ad.revenue == 0.0) {
            0.0139f
        } else {
            // Reported revenue is multiplied by 1000, so 0.0025 becomes 2.5.
            ad.revenue.toFloat() * 1000F
        }
    }

    fun toBidInfo(ad: MaxAd): Either<AdapterLoadError, BidResult> {
        val price = revenueOf(ad)
        // A price of 0 arises when revenue is 0 and neither fallback applies; that bid becomes
        // error 100002 instead of a zero-priced result.
        return if (price == 0f) AdapterLoadError.RequestFailed(errorCode = 100002, mediatedNetworkErrorMessage = "No price in bid info").error()
        else BidResult(price = price, networkName = ad.networkName, creativeId = ad.creativeId).success()
    }

    /**
     * Builds a single-line description of the ad's fields for logging.
     */
    fun describeAd(ad: MaxAd) =
        "{ revenue: ${ad.revenue}, revenuePrecision: ${ad.revenuePrecision}, creativeIdentifier: ${ad.creativeId}, " +
                "format: ${ad.format}, size: ${ad.size}, placement: ${ad.placement}, networkName: ${ad.networkName}, " +
                "networkPlacement: ${ad.networkPlacement}, adReviewCreativeIdentifier: ${ad.adReviewCreativeId}  }"

    fun describeError(error: MaxError) =
        "{ code: ${error.code}, message: ${error.message}, " +
                "mediatedNetworkErrorCode: ${error.mediatedNetworkErrorCode}, " +
                "mediatedNetworkErrorMessage: ${error.mediatedNetworkErrorMessage} }"
}
