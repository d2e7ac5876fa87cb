package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import kotlinx.coroutines.withContext

internal class ReflectionAdapterStatusMapperService(
    private val adapterVersionsProvider: AdapterVersionsProvider,
    private val coroutineDispatchers: CoroutineDispatchers,
) : AdapterStatusMapperService {

    override suspend fun mapStatus(information: AdapterInformation): AdapterStatus =
        withContext(coroutineDispatchers.main) {

            val versions = adapterVersionsProvider.getAdapterVersions()
            information.classnames.forEach { classname ->
                versions[classname]?.let {
                    // This return@withContext leaves the whole block from inside forEach, so the
                    // first class name in list order that has a map entry decides the result.
                    return@withContext AdapterStatus.Successful(
                        id = information.id,
                        sdkVersion = it.substringBeforeLast("."),
                        adapterVersion = it
                    )
                }
            }
            // The reflective pass runs only after the map pass has found nothing. It returns the
            // first non-null result, again in class-name order.
            information.classnames.forEach { classname ->
                tryCheckStatusByClassname(information, classname)?.let { return@withContext it }
            }

            // Reached when the class name list is empty or no lookup succeeds.
            AdapterStatus.MissingAdapter(information.id)
        }

    /**
     * The class name is used as a package, giving "<classname>.BuildConfig". VERSION_NAME is read
     * first and ADAPTER_VERSION is the fallback. Any failure yields null, such as a missing class,
     * a missing field, or a null or non-String value.
     */
    private fun tryCheckStatusByClassname(information: AdapterInformation, classname: String): AdapterStatus.Successful? {
        return kotlin.runCatching {
            val buildConfigClass = Class.forName("$classname.BuildConfig")
            val version = buildConfigClass.getField("VERSION_NAME").get(null) as String
            // A version with no dot is kept whole, so "12" gives both "12" and "12".
            val fixVersion = version.substringBeforeLast(".")
            AdapterStatus.Successful(information.id, fixVersion, version)
        }.getOrElse {
            kotlin.runCatching {
                val buildConfigClass = Class.forName("$classname.BuildConfig")
                val version = buildConfigClass.getField("ADAPTER_VERSION").get(null) as String
                val fixVersion = version.substringBeforeLast(".")
                AdapterStatus.Successful(information.id, fixVersion, version)
            }.getOrElse {
                null
            }
        }
    }
}
