package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlinx.coroutines.Dispatchers

/**
 * A MAX interstitial loaded for a bid; the bid result stays here for the adapter that shows it.
 */
internal class AdHolder(val ad: AppLovinInterstitialAd) : AppLovinAdapterAd {
    /**
     * Null until set; the load listener is given this holder together with the continuation.
     */
    var bidResult: BidResult? = null

    /**
     * The load starts on Dispatchers.Main, and the call returns once the listener resumes the
     * continuation.
     */
    override suspend fun getBid(): Either<AdapterLoadError, BidResult> =
        wrapCallback(Dispatchers.Main) { continuation ->
            ad.loadAd(ContinuationAdLoadListener(this, continuation))
        }
}
