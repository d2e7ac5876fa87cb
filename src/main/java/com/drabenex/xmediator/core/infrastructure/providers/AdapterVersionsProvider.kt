/*
 * Collects the adapter version strings that the host app declares as manifest meta-data and hands
 * them out as a map. loadAdapterVersions reads the app's own ApplicationInfo with meta-data and
 * copies every key with the mediation prefix into a map held by the instance. getAdapterVersions
 * logs and returns that same map object, so it stays empty until loading has run. A package lookup
 * failure is logged, not thrown.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.drabenex.xmediator.core.domain.initialization.utils.InitLog
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class AdapterVersionsProvider {

    /**
     * Keyed by the full meta-data name. A repeated load overwrites existing keys but never removes
     * keys that are no longer declared.
     */
    private val adapterVersions = mutableMapOf<String, String>()

    fun loadAdapterVersions(applicationContext: Context) {
        try {
            val packageName = applicationContext.packageName
            val packageManager = applicationContext.packageManager
            // API 33 added the ApplicationInfoFlags overload, and older releases only have the
            // int-flag overload.
            val applicationInfo: ApplicationInfo =
                if (Build.VERSION.SDK_INT >= 33) {
                    packageManager.getApplicationInfo(
                        packageName,
                        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                    )
                } else {
                    packageManager.getApplicationInfo(
                        packageName,
                        PackageManager.GET_META_DATA
                    )
                }
            // Adapter versions are published as manifest meta-data entries under this prefix.
            val metadataKeys = applicationInfo.metaData?.keySet().orEmpty().filter {
                it.startsWith("com.drabenex.xmediator.mediation")
            }
            metadataKeys.forEach {
                // getString returns the "" default when the entry is not stored as a string, for
                // example when the manifest value was parsed as a number.
                adapterVersions[it] = applicationInfo.metaData.getString(it, "")
            }
        } catch (exception: PackageManager.NameNotFoundException) {
            // Only NameNotFoundException is caught, and the map keeps whatever it already held.
            XMediatorLogger.error(InitLog.TAG) { buildFailureMessage(exception) }
        }
    }

    fun getAdapterVersions(): Map<String, String> {
        // Logs the full map on every call, not only after loading.
        XMediatorLogger.info(InitLog.TAG) { buildInfoMessage(adapterVersions) }
        return adapterVersions
    }

    private companion object {
        fun buildFailureMessage(exception: PackageManager.NameNotFoundException): String {
            return "Failed to get adapter versions: $exception"
        }

        fun buildInfoMessage(adapterVersions: Map<String, String>): String {
            return "Adapter versions: $adapterVersions"
        }
    }
}
