/*
 * Holds the text shown on the app info screen together with consent information. noData builds an
 * instance where every string reads "N/D" and consent is created from two null arguments.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.drabenex.xmediator.core.api.entities.ConsentInformation

data class AppInfoUI(
    val appKey: String,
    val sdkVersion: String,
    val bundleId: String,
    val appVersion: String,
    val ifa: String,
    val xIfa: String,
    val userId: String,
    val consentInformation: ConsentInformation,
) {
    internal companion object {
        private const val NoAvailable = "N/D"
        /**
         * The view model uses this as its first state value, so a share made before real data
         * arrives carries these N/D strings.
         */
        internal fun noData(): AppInfoUI {
            return AppInfoUI(
                appKey = NoAvailable,
                sdkVersion = NoAvailable,
                bundleId = NoAvailable,
                appVersion = NoAvailable,
                ifa = NoAvailable,
                xIfa = NoAvailable,
                userId = NoAvailable,
                consentInformation = ConsentInformation(null, null)
            )
        }
    }
}
