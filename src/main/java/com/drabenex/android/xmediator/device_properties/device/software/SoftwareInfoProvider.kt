/*
 * Reports operating-system and locale properties as a string map keyed by lowercased PropertyKey
 * names. attach must run first, because it stores the Application and reads the default WebView
 * user agent once. Each collectProperties call then reads those fields and Build.VERSION, and the
 * requested level decides how many groups of keys are merged into the result.
 */
package com.drabenex.android.xmediator.device_properties.device.software

import android.app.Application
import android.os.Build
import android.webkit.WebSettings
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyKey
import com.drabenex.android.xmediator.device_properties.domain.toKey

class SoftwareInfoProvider(
    private val infoLevel: InfoLevel = InfoLevel.LOW
) : DeviceInfoProvider {
    private var application: Application? = null
    /**
     * Stays null until attach runs, where any failure becomes an empty string; close leaves it in
     * place.
     */
    private var userAgent: String? = null

    override fun attach(application: Application) {
        this.application = application
        userAgent =
            try {
                WebSettings.getDefaultUserAgent(application)
            } catch (_: Exception) {
                ""
            }
    }

    /**
     * Only the Application is cleared, so later calls still report the cached user agent, while
     * country and language fall back to empty strings.
     */
    override fun close() {
        application = null
    }

    override fun collectProperties(infoLevel: InfoLevel): Map<String, String> {
        // UNSET defers to the constructor's level, which defaults to LOW; any other level passed
        // in wins.
        val targetLevel = if (infoLevel == InfoLevel.UNSET) this.infoLevel else infoLevel

        // These keys are present at every level. Both OS version keys carry the same
        // Build.VERSION.RELEASE value.
        val basePairs =
            mapOf(
                PropertyKey.SOFTWARE_OS_VERSION.toKey() to Build.VERSION.RELEASE.toString(),
                PropertyKey.SOFTWARE_OS_VERSION_RELEASE.toKey() to Build.VERSION.RELEASE.toString(),
                PropertyKey.SOFTWARE_USER_AGENT.toKey() to (userAgent ?: ""),
                PropertyKey.SOFTWARE_COUNTRY.toKey() to
                    (application?.resources?.configuration?.locales?.get(0)?.country ?: ""),
                PropertyKey.SOFTWARE_LANGUAGE.toKey() to
                    (application?.resources?.configuration?.locales?.get(0)?.language ?: "")
            )

        // Levels from ordinal 2 upward add the patch details
        val mediumPairs = if (targetLevel.ordinal >= 2) {
            mapOf(
                PropertyKey.SOFTWARE_OS_VERSION_SECURITY_PATCH.toKey() to
                    Build.VERSION.SECURITY_PATCH.toString(),
                PropertyKey.SOFTWARE_OS_VERSION_INCREMENTAL.toKey() to
                    Build.VERSION.INCREMENTAL.toString()
            )
        } else {
            emptyMap()
        }

        // Levels from ordinal 3 upward add the preview details
        val fullPairs = if (targetLevel.ordinal >= 3) {
            mapOf(
                PropertyKey.SOFTWARE_OS_VERSION_CODENAME.toKey() to
                    Build.VERSION.CODENAME.toString(),
                PropertyKey.SOFTWARE_OS_VERSION_PREVIEW_SDK_INT.toKey() to
                    Build.VERSION.PREVIEW_SDK_INT.toString()
            )
        } else {
            emptyMap()
        }

        // The three maps use distinct keys, so the sum is a plain union.
        return basePairs + mediumPairs + fullPairs
    }
}
