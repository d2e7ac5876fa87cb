/*
 * Turns the untyped load parameter map into a typed LevelPlayLoadParams, failing only when the ad
 * unit id is missing. Each optional field is read by key and converted from its string form,
 * falling back to null, false or an empty map when absent or unparsable. Consent is built from the
 * same map.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.ironsource.Consent

private const val AD_UNIT_ID = "adunit_id"
private const val AD_SPACE = "adapter_ad_space"
private const val PRICE_FLOOR = "_pf"
private const val APS_SLOT_ID = "aps_slot_id"
private const val ENABLE_AUTOREFRESH = "enable_autorefresh"
private const val TOGGLE_ENABLE_AUTOREFRESH = "adapter_levelplay_enable_autorefresh"

data class LevelPlayLoadParams(
    val adUnitId: String,
    val consent: Consent,
    val adSpace: String?,
    val priceFloor: Double?,
    val apsSlotId: String?,
    val enableAutorefresh: Boolean,
    val userCustomProperties: Map<String, Any>,
) {
    companion object {
        /**
         * Any non-null adunit_id value is accepted after toString; without it the result is
         * InvalidConfiguration.
         */
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, LevelPlayLoadParams> =
            params[AD_UNIT_ID]?.toString()?.let { adUnitId ->
                val adSpace = params[AD_SPACE]?.toString()
                // A non-numeric price floor becomes null rather than failing.
                val priceFloor = params[PRICE_FLOOR]?.toString()?.toDoubleOrNull()
                val apsSlotId = params[APS_SLOT_ID]?.toString()
                val enableAutorefresh =
                    params[ENABLE_AUTOREFRESH]?.toString()?.toBoolean() ?: false
                val toggleEnableAutorefresh =
                    params[TOGGLE_ENABLE_AUTOREFRESH]?.toString()?.toBoolean() ?: false
                val userCustomProperties = getUserCustomProperties(params)

                success(
                    LevelPlayLoadParams(
                        adUnitId,
                        Consent.createFrom(params),
                        adSpace,
                        priceFloor,
                        apsSlotId,
                        enableAutorefresh || toggleEnableAutorefresh,
                        userCustomProperties
                    )
                )
            } ?: error(AdapterLoadError.InvalidConfiguration)

        /**
         * The cast checks only that the value is a Map; key and value types are erased and not
         * verified.
         */
        @Suppress("UNCHECKED_CAST")
        private fun getUserCustomProperties(params: Map<String, Any>): Map<String, Any> {
            val adapterUserCustomPropertiesEnabledKey =
                "adapter_levelplay_user_custom_properties_enabled"
            val adapterUserCustomPropertiesKey = "adapter_user_custom_properties"
            // Properties are read only when the enabled key is present in the map; a non-map value
            // yields an empty map.
            return if (params.containsKey(adapterUserCustomPropertiesEnabledKey)) {
                val getPropertiesEnabled = params[adapterUserCustomPropertiesKey]
                (getPropertiesEnabled as? Map<String, Any>) ?: emptyMap()
            } else emptyMap()
        }
    }
}
