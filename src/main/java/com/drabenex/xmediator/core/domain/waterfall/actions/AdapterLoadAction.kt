/*
 * Starts initialization of one mediation network by handing an AdapterLoader configuration, plus
 * the waterfall's application and weak activity reference, to MediationAdapterLoader.initialize.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.initialization.entities.AdapterInitParams
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

internal class AdapterLoadAction(
    private val adapterLoader: MediationAdapterLoader,
    private val request: WaterfallAdapterConfiguration,
    private val waterfall: Waterfall
) {

    /**
     * classname becomes mediationNetworkClassname, name becomes mediationId and params pass
     * through as parameters; the result is whatever initialize returns.
     */
    suspend fun execute() = adapterLoader.initialize(
        adapterInitParams = AdapterInitParams(
            mediationNetworkClassname = request.classname,
            mediationId = request.name,
            parameters = request.params
        ),
        application = waterfall.application,
        activityWeakReference = waterfall.activityWeakReference
    )
}
