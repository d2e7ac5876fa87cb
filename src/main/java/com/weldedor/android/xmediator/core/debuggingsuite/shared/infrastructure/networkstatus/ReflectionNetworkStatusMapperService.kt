/*
 * Maps a list of partners to network statuses on the main dispatcher. The version map is read once
 * for the whole list. Each partner is looked up by class name, and on a miss its BuildConfig
 * VERSION_NAME is read through reflection. The output keeps the input's size and order.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

internal class ReflectionNetworkStatusMapperService(
    private val adapterVersionsProvider: AdapterVersionsProvider,
    private val coroutineDispatchers: CoroutineDispatchers
) : NetworkStatusMapperService {

    override suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus> = withContext(coroutineDispatchers.main) {
        toNetworkStatus(partners, adapterVersionsProvider.getAdapterVersions())
    }

    private fun toNetworkStatus(partners: List<Partner>, versions: Map<String, String>): List<NetworkStatus> {
        return partners.map { partner ->
            val version = versions[partner.classname]
            if (version == null) {
                kotlin.runCatching {
                    // Here the class name is a full class name, so its last segment is dropped to
                    // get the package: "a.b.Adapter" becomes "a.b", and the lookup is
                    // "a.b.BuildConfig".
                    val packageName = partner.classname.substringBeforeLast(".")
                    val buildConfigClass = Class.forName("$packageName.BuildConfig")
                    val version = buildConfigClass.getField("VERSION_NAME").get(null) as String
                    val fixVersion = version.substringBeforeLast(".")
                    NetworkStatus.Successful(partner.id, partner.name, fixVersion, version)
                }.getOrElse {
                    // Any exception in the reflective read makes this partner MissingAdapter
                    // instead of failing the whole list.
                    NetworkStatus.MissingAdapter(partner.id, partner.name)
                }
            } else {
                val fixVersion = version.substringBeforeLast(".")
                NetworkStatus.Successful(partner.id, partner.name, fixVersion, version)
            }
        }
    }
}
