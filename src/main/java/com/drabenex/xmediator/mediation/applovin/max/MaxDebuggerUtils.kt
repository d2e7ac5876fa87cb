/*
 * Opens AppLovin's MAX mediation debugger or creative debugger for the SDK instance tied to the
 * given context. If AppLovinSdk.getInstance returns null, it logs a warning and does nothing.
 */
package com.drabenex.xmediator.mediation.applovin.max

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.mediation

fun openMediationDebugger(context: Context) {
    val sdk = AppLovinSdk.getInstance(context)
    if (sdk == null) {
        XMediatorLogger.warning(Category.mediation) { "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized." }
        return
    }
    sdk.showMediationDebugger()
}

fun openCreativeDebugger(context: Context) {
    val sdk = AppLovinSdk.getInstance(context)
    if (sdk == null) {
        XMediatorLogger.warning(Category.mediation) { "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized." }
        return
    }
    // The SDK setting is switched on before the show call and stays on afterwards.
    sdk.settings.isCreativeDebuggerEnabled = true
    sdk.showCreativeDebugger()
}
