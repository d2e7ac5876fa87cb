/*
 * Adapts the rewarded load listener to a suspended load: a loaded MaxAd is mapped by
 * MaxAdResultMapper.toBidInfo, any BidResult is stored on the CachedRewardedAd, and the
 * continuation resumes with the mapped Either, or with the error from onLoadFailed.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation

internal class ContinuationRewardedLoadListener(
    private val holder: CachedRewardedAd,
    private val continuation: SafeContinuation<Either<AdapterLoadError, BidResult>>
) : RewardedLoadCallbacks.RewardedLoadListener {

    override fun onLoaded(ad: MaxAd) {
        val result = MaxAdResultMapper.toBidInfo(ad)
        if (result is Either.Error) {
            result.error.error()
        } else if (result is Either.Success) {
            // Stored before resuming, so code waiting on the continuation already finds the bid
            // result on the cached ad.
            holder.bidResult = result.value
            Unit.success()
        }
        continuation.resume(result)
    }

    override fun onLoadFailed(error: AdapterLoadError.RequestFailed) {
        continuation.resume(error.error())
    }
}
