/*
 * Loads by asking MediationAdapterLoader for an interstitial adapter built from the
 * configuration's params.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import java.lang.ref.WeakReference

internal class AlternateLoadStrategy : AdapterLoader {
    /**
     * Only request.params is read from the configuration; the Either comes straight from
     * createInterstitialAdapter.
     */
    override suspend fun load(
        adapterLoader: MediationAdapterLoader,
        request: WaterfallAdapterConfiguration,
        application: Application,
        reference: WeakReference<Activity>
    ) = adapterLoader.createInterstitialAdapter(request.params, application, reference)
}
