/*
 * Carries app identity for request bodies, with platform defaulting to "android" when the
 * constructor omits it.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class AppDto(@SerializedName("app_key") private val appKey: String,
             @SerializedName("platform") private val platform: String = "android",
             @SerializedName("bundle_id") private val bundleId: String,
             @SerializedName("app_version") private val appVersion: String)
