/*
 * Loads by asking MediationAdapterLoader for an app-open adapter built from the configuration's
 * params.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import java.lang.ref.WeakReference

internal class AdapterLoadStrategy : AdapterLoader {
    /**
     * Only request.params is used from the configuration; the Either comes straight from
     * createAppOpenAdapter.
     */
    override suspend fun load(
        adapterLoader: MediationAdapterLoader,
        request: WaterfallAdapterConfiguration,
        application: Application,
        reference: WeakReference<Activity>
    ) = adapterLoader.createAppOpenAdapter(request.params, application, reference)
}
