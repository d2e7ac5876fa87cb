/*
 * Holds an app's identity with its version details and adapter versions, together with a fixed
 * platform and SDK version string. Equality, hash code and text output are all written by hand so
 * that these two private constants take part in them too.
 */
package com.drabenex.xmediator.core.domain.core

internal class AppDetails(
    val appKey: String,
    val bundleId: String,
    val appVersion: String,
    val clientVersion: String?,
    val adapterVersions: LinkedHashMap<String, String>,
) {
    /**
     * Both constants are the same for every instance, so they never make two instances unequal,
     * yet they still feed the hash and the text.
     */
    private val platform = "android"
    private val sdkVersion = "1.114.0"

    /**
     * Folds each field in with the usual multiply-by-31 scheme, in the same field order that
     * equals checks. A null clientVersion adds 0, so hash codes stay consistent with equals.
     */
    override fun hashCode(): Int {
        var result = appKey.hashCode()
        result = 31 * result + platform.hashCode()
        result = 31 * result + sdkVersion.hashCode()
        result = 31 * result + bundleId.hashCode()
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + (clientVersion?.hashCode() ?: 0)
        result = 31 * result + adapterVersions.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppDetails) return false
        if (appKey != other.appKey) return false
        if (platform != other.platform) return false
        if (sdkVersion != other.sdkVersion) return false
        if (bundleId != other.bundleId) return false
        if (appVersion != other.appVersion) return false
        if (clientVersion != other.clientVersion) return false
        // Map equality compares entries only, so two maps with the same pairs inserted in a
        // different order count as equal.
        if (adapterVersions != other.adapterVersions) return false

        return true
    }

    override fun toString(): String {
        return "AppDetails(" +
            "appKey=$appKey, " +
            "platform=$platform, " +
            "sdkVersion=$sdkVersion, " +
            "bundleId=$bundleId, " +
            "appVersion=$appVersion, " +
            "clientVersion=$clientVersion, " +
            "adapterVersions=${adapterVersions})"
    }
}
