/*
 * Suspending contract that loads a mediation adapter for one waterfall configuration and returns
 * either an AdapterLoadError or a Loadable. The Activity arrives as a WeakReference, so the load
 * does not keep it reachable, and an implementation may find that reference already cleared.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterLoader
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import java.lang.ref.WeakReference

internal interface AdapterLoader {
  suspend fun load(
    adapterLoader: MediationAdapterLoader,
    request: WaterfallAdapterConfiguration,
    application: Application,
    reference: WeakReference<Activity>,
  ): Either<AdapterLoadError, Loadable>
}
