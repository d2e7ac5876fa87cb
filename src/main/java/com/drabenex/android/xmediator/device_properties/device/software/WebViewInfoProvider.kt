/*
 * Reports the package name and version of the device's current WebView provider through androidx
 * WebViewCompat. attach stores the Application and close drops it. collectProperties calls the
 * companion lookup only while an Application is attached.
 */
package com.drabenex.android.xmediator.device_properties.device.software

import android.app.Application
import androidx.webkit.WebViewCompat
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyKey
import com.drabenex.android.xmediator.device_properties.domain.toKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class WebViewInfoProvider : DeviceInfoProvider {
    private var application: Application? = null

    override fun attach(application: Application) {
        this.application = application
    }

    override fun close() {
        application = null
    }

    /**
     * The level argument is ignored, and with no attached Application the result is an empty map.
     */
    override fun collectProperties(infoLevel: InfoLevel): Map<String, Any> =
        application
            ?.let(::getWebViewInfo)
            ?: emptyMap()

    companion object {
        private fun errorMessage(e: Exception) =
            "Error retrieving webview info: ${e.formatted()}"

        // A null package result sets both keys to "unknown". An exception yields an empty map and
        // logs a warning whose message is supplied as a lambda.
        fun getWebViewInfo(application: Application): Map<String, Any> =
            try {
                val packageInfo = WebViewCompat.getCurrentWebViewPackage(application)

                mapOf(
                    PropertyKey.WEB_VIEW_PACKAGE_NAME.toKey() to (packageInfo?.packageName ?: "unknown"),
                    PropertyKey.WEB_VIEW_PACKAGE_VERSION.toKey() to (packageInfo?.versionName ?: "unknown")
                )
            } catch (e: Exception) {
                mapOf<String, Any>().also { XMediatorLogger.warning(Category.Default) { errorMessage(e) } }
            }
    }
}
