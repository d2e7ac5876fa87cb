/*
 * Turns the app info screen's AppInfoUI into a Gson-annotated snapshot for sharing. Each string
 * field is copied across, and consent information becomes a nested ConsentShareInfo. The from
 * function fills the private constructor by position, so its arguments must keep the constructor's
 * parameter order. Consent goes through ConsentShareInfo.from, which can return null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI

/**
 * Serializable snapshot of the app information that is shared from the app info screen.
 */
internal class ShareAppInfo private constructor(
    @SerializedName("appKey")
    val appKey: String,
    @SerializedName("appVersion")
    val appVersion: String,
    @SerializedName("sdkVersion")
    val sdkVersion: String,
    @SerializedName("xifa")
    val xifa: String,
    @SerializedName("bundleId")
    val bundleId: String,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("idfa")
    val idfa: String,
    @SerializedName("consentInfomation")
    val consentInfomation: ConsentShareInfo?,
) {
    companion object {
        /**
         * The mapping renames two fields: xIfa goes into xifa and ifa goes into idfa. Swapping any
         * two of these String arguments would still compile but would put values under the wrong
         * JSON keys.
         */
        fun from(appInfo: AppInfoUI): ShareAppInfo {
            return ShareAppInfo(
                appInfo.appKey,
                appInfo.appVersion,
                appInfo.sdkVersion,
                appInfo.xIfa,
                appInfo.bundleId,
                appInfo.userId,
                appInfo.ifa,
                ConsentShareInfo.from(
                    appInfo.consentInformation
                )
            )
        }
    }

    class ConsentShareInfo private constructor(
        @SerializedName("hasUserConsent")
        val hasUserConsent: Boolean?,
        @SerializedName("doNotSell")
        val doNotSell: Boolean?,
        @SerializedName("isChildDirected")
        val isChildDirected: Boolean?,
    ) {
        companion object {
            fun from(consentInformation: ConsentInformation): ConsentShareInfo? {
                // When all three flags are null, the snapshot gets a null consent field rather
                // than an object whose fields are all null. One non-null flag is enough to keep
                // the object.
                if (consentInformation.hasUserConsent == null &&
                    consentInformation.doNotSell == null &&
                    consentInformation.isChildDirected == null
                ) {
                    return null
                }

                return ConsentShareInfo(
                    consentInformation.hasUserConsent,
                    consentInformation.doNotSell,
                    consentInformation.isChildDirected
                )
            }
        }
    }
}
