/*
 * SDK details for request bodies, where sdk_version defaults to "1.114.0" and adapter versions may
 * map to null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class SdkDto(@SerializedName("sdk_version") private val sdkVersion: String = "1.114.0",
             @SerializedName("client_version") private val clientVersion: String?,
             @SerializedName("adapter_versions") private val adapterVersions: Map<String, String?>)
