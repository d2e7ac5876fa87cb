package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdRequestData
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure

/**
 * Asks the server for a waterfall: the first one of a load, or the next phase after a result.
 */
internal interface WaterfallRequestRepository {
  /**
   * For the first waterfall of a load; a failure comes back as the Either's error side.
   */
  suspend fun fetchWaterfall(adRequestData: AdRequestData): Either<WaterfallFailure, Waterfall>

  /**
   * For a next phase, sent with the result of the waterfall before it.
   */
  suspend fun sendWaterfallRequest(waterfallRequest: WaterfallRequest): Either<WaterfallFailure, Waterfall>
}
