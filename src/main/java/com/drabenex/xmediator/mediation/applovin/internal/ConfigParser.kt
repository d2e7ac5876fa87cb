/*
 * Turns a mediation params map into an AdConfig, failing with InvalidConfiguration only when the
 * ad unit id is absent or not a String; every other key is optional and falls back to null or
 * false.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal object ConfigParser {

    fun parseParams(params: Map<String, Any>): Either<AdapterLoadError, AdConfig> {
        // A non-String value, such as a number, is treated the same as a missing key.
        val adUnitId = params["adunit_id"]?.let { it as? String }
            ?: return AdapterLoadError.InvalidConfiguration.error()

        val adSpace = params["adapter_ad_space"]?.toString()
        val slotId = params["aps_slot_id"]?.toString()
        // toBoolean is true only for "true" in any letter case, so absence or any other text
        // yields false.
        val enableXMediatorAutoRefresh = params["adapter_max_enable_autorefresh"]?.toString()?.toBoolean() ?: false
        val enableNetworkAutoRefresh = params["enable_autorefresh"]?.toString()?.toBoolean() ?: false
        // The fix stays on unless the config explicitly turns it off
        val disableAutoRetryFix = !params.containsKey("adapter_max_fix_autorefresh_disabled")

        return AdConfig(
            adUnitId = adUnitId,
            adSpace = adSpace,
            slotId = slotId,
            enableXMediatorAutoRefresh = enableXMediatorAutoRefresh || enableNetworkAutoRefresh,
            disableAutoRetryFix = disableAutoRetryFix
        ).success()
    }
}
