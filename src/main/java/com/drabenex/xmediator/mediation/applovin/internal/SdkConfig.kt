package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.AppLovinInitParams

/**
 * SDK settings applied before the SDK starts: verbose logging, and in test mode this device's
 * advertising id as a test device.
 */
internal object SdkConfig {

    suspend fun configure(applicationContext: Context, appLovinInitParams: AppLovinInitParams) {
        val settings = AppLovinSdk.getInstance(applicationContext).settings
        settings.isVerboseLogging = appLovinInitParams.isVerbose
        // Outside test mode the test device list is left untouched.
        if (appLovinInitParams.isTest) {
            val advertisingId = AdvertisingIdFetcher(applicationContext).fetch()
            XMediatorLogger.debug(appLovinInitParams.categoryLogging) { "Test device: $advertisingId" }
            // Replaces any earlier list with this single id rather than adding to it.
            settings.testDeviceAdvertisingIds = listOf(advertisingId)
        }
    }
}
