/*
 * Callbacks for an adapter load: a success arrives through onSuccess, and a failure through
 * onFailure or notifyFailure, both of which take an AdapterLoadResult.Failure.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions;

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult;

import kotlin.Unit;

public interface WaterfallActionCallbacks {
  Unit onSuccess(AdapterLoadResult.Success paramSuccess);
  
  void onFailure(AdapterLoadResult.Failure paramFailure);
  
  void notifyFailure(AdapterLoadResult.Failure paramFailure);
}
