package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceWaterfallOrigin
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation

/**
 * One instance to load: its configuration and, for an instance kept from an earlier waterfall,
 * where it came from.
 */
internal data class BidInfo(
    val configuration: WaterfallAdapterConfiguration,
    val origin: InstanceWaterfallOrigin?,
) {
    /**
     * Copies the fields that describe the instance; the load params are not carried over. origin
     * stays null for an instance first offered in this waterfall.
     */
    fun toInformation() = InternalInstanceInformation(
        id = configuration.id,
        name = configuration.name,
        classname = configuration.classname,
        mediationKey = configuration.mediationKey,
        reportSubNetwork = configuration.reportSubNetwork,
        ecpm = configuration.ecpm,
        notifyParams = configuration.notifyParams,
        origin = origin,
        priority = configuration.priority,
    )
}
