/*
 * Parses ironSource initialization settings from a raw parameter map. It returns
 * InvalidConfiguration when the map is null or has no usable app key, and otherwise returns the
 * parsed values as a success.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class IronSourceInitParams(
    val applicationContext: Context,
    val appKey: String,
    val verbose: Boolean,
    val mediationName: String,
    val enableIrsDebugLogs: Boolean,
) {
    companion object {
        fun createFrom(
            applicationContext: Context,
            params: Map<String, Any>?,
        ): Either<AdapterLoadError, IronSourceInitParams> {
            params ?: return AdapterLoadError.InvalidConfiguration.error()

            val appKey = params["app_key"]?.toString()
            // Falls back to "XMediator" when the key is absent.
            val mediationName = params["mediation_name"]?.toString() ?: "XMediator"
            // toBoolean is true only for "true", ignoring case, so an absent value or any other
            // value, such as "1", gives false.
            val verbose = params["verbose"]?.toString().toBoolean()
            val enableIrsDebugLogs = params["adapter_irs_debug_logs"]?.toString().toBoolean()

            // Blank keys such as " " are rejected too. Past this check, appKey is a non-null
            // String.
            if (appKey.isNullOrBlank())
                return AdapterLoadError.InvalidConfiguration.error()

            return IronSourceInitParams(
                applicationContext = applicationContext,
                appKey = appKey,
                verbose = verbose,
                mediationName = mediationName,
                enableIrsDebugLogs = enableIrsDebugLogs,
            ).success()
        }
    }
}
