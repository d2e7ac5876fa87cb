package com.drabenex.xmediator.core.domain.waterfall;

import com.drabenex.xmediator.core.domain.adprovider.waterfall.AdRequestContinuation;
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallRequestContinuation;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdRequestData;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest;

/**
 * Both calls are suspending, so each result arrives through the continuation passed as the last
 * argument.
 */
public interface WaterfallRequestRepository {
  Object fetchWaterfall(AdRequestData paramAdRequestData, AdRequestContinuation paramAdRequestContinuation);
  
  Object sendWaterfallRequest(WaterfallRequest paramWaterfallRequest, WaterfallRequestContinuation paramWaterfallRequestContinuation);
}
