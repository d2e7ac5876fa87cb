/*
 * Turns a loosely typed configuration map into an immutable set of LevelPlay initialization
 * settings. createFrom needs only "app_key": without it, the result is an InvalidConfiguration
 * error. Otherwise flags default to false and optional values to null. Each value is read through
 * toString, so typed entries and string entries parse the same way. Two helpers derive the
 * disabled adapter names and the custom user properties, and each is gated only by whether a
 * separate flag key is present.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.ironsource.Consent

internal data class LevelPlayInitParams(
    val verbose: Boolean,
    val appKey: String,
    val userId: String?,
    val enableIntegrationTestSuite: Boolean,
    val autoReloadFullscreenDisabled: Boolean,
    val automaticRewardedDisabled: Boolean,
    val enableDebugLogs: Boolean,
    val useNewRewardedAPI: Boolean,
    val consent: Consent,
    val priceFloor: Double?,
    val adaptersCanBeDisabled: Boolean,
    val adaptersDisabled: Set<String>?,
    val userCustomProperties: Map<String, Any>
) {

    companion object {
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, LevelPlayInitParams> {
            val appKey = params["app_key"]?.toString() ?: return AdapterLoadError.InvalidConfiguration.error()
            // String.toBoolean gives true only for "true", ignoring case, so any other text such
            // as "yes" or "1" reads as false.
            val verbose = params["verbose"]?.toString()?.toBoolean() ?: false
            val userId = params["adapter_user_id"]?.toString()
            // An unparseable price floor becomes null instead of failing the whole parse.
            val priceFloor = params["_pf"]?.toString()?.toDoubleOrNull()
            val enableIntegrationTestSuite =
                params["adapter_levelplay_test_suite"]?.toString()?.toBoolean() ?: false
            val autoReloadFullscreenDisabled =
                params["adapter_levelplay_reload_fullscreen_disabled"]?.toString()?.toBoolean() ?: false
            val automaticRewardedDisabled =
                params["adapter_levelplay_auto_rewarded_disabled"]?.toString()?.toBoolean() ?: false
            val enableDebugLogs =
                params["adapter_irs_debug_logs"]?.toString()?.toBoolean() ?: false
            val useNewRewardedAPI =
                !(params["adapter_levelplay_new_rewarded_api_disabled"]?.toString()?.toBoolean() ?: false)
            val consent = Consent.createFrom(params)

            // Only the key's presence matters, so even a value of "false" turns the feature on.
            val adaptersCanBeDisabled = params.containsKey("adapter_levelplay_adapters_can_be_disabled")
            val adaptersDisabled = getAdaptersDisabled(params, adaptersCanBeDisabled)

            val userCustomProperties = getUserCustomProperties(params)

            return LevelPlayInitParams(
                verbose,
                appKey,
                userId,
                enableIntegrationTestSuite,
                autoReloadFullscreenDisabled,
                automaticRewardedDisabled,
                enableDebugLogs,
                useNewRewardedAPI,
                consent,
                priceFloor,
                adaptersCanBeDisabled,
                adaptersDisabled,
                userCustomProperties
            ).success()
        }

        // Keys of the form "adapter_levelplay_<name>_disabled" yield "<name>"; names containing "_" are skipped
        private fun getAdaptersDisabled(
            params: Map<String, Any>,
            adaptersCanBeDisabled: Boolean
        ) = if (!adaptersCanBeDisabled) {
            // Null means the feature is off, while an empty set means it is on with nothing
            // disabled.
            null
        } else {
            // Example: "adapter_levelplay_admob_disabled" yields "admob". The flag key itself
            // yields "adapters_can_be_disabled", which is dropped for its underscores. A prefixed
            // key without the suffix and without further underscores, such as
            // "adapter_levelplay_verbose", is also kept as "verbose".
            params
                .filter { it.key.startsWith("adapter_levelplay_") }
                .mapKeys { it.key.removePrefix("adapter_levelplay_") }
                .mapKeys { it.key.removeSuffix("_disabled") }
                .map { it.key }
                .filter { !it.contains("_") }
                .toSet()
        }

        /**
         * A value under "adapter_user_custom_properties" that is not a Map casts to null and
         * becomes an empty map.
         */
        private fun getUserCustomProperties(params: Map<String, Any>) = if (
            params.containsKey("adapter_levelplay_user_custom_properties_enabled")
        ) {
            (params["adapter_user_custom_properties"] as? Map<String, Any>) ?: emptyMap()
        } else {
            emptyMap()
        }
    }
}
