/*
 * Stamps every outgoing request with identification headers: organization and application ids
 * taken from the app key, platform, a fixed origin string, the xifa value, user id, country,
 * session id and the current initialization state. The xifa value, user id and country come from
 * suspending providers and are kept in companion fields reused by every instance. Session id and
 * init state are read fresh on each request.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.initialization.InitConfig
import com.drabenex.xmediator.core.domain.initialization.Initializer3
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationState as InitStatus
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.TrackingFlushHandler
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

internal class HeadersInterceptor(
    private val appKey: String,
    private val xIfaProvider: TrackingFlushHandler,
    private val userPropertiesService: UserPropertiesService,
    private val deviceProvider: SuspendSupplier<DeviceInfo>,
) : Interceptor {
    private val sessionParamsRepository: InitConfig = InitializationState.instance
    private val initializer: Initializer3 = DependencyContainer.initializationStep

    // Shared across instances; each value is resolved again only while empty
    companion object {
        private var userId: String = ""
        private var xifa: String = ""
        private var countryIso: String = ""
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Removes every "-android", then splits at the first dash only. "org1-app-2-android" gives
        // organization "org1" and application "app-2"; a key with no dash yields the same whole
        // string for both.
        val appKeyList = appKey.replace("-android", "").split("-", limit = 2)
        val organizationId = appKeyList.first()
        val applicationId = appKeyList.last()

        // Blocks the OkHttp calling thread until the suspending lookups finish. A null user id is
        // stored as empty, so it is looked up again on the next request.
        runBlocking {
            userId = userId.ifEmpty { null } ?: userPropertiesService.userProperties.userId ?: ""
            xifa = xifa.ifEmpty { null } ?: xIfaProvider.flushTrackingState()
            countryIso = countryIso.ifEmpty { null } ?: deviceProvider.fetch().country
        }

        val requestBuilder = chain.request().newBuilder().apply {
            header("x3m-app-id", applicationId)
            header("x3m-org-id", organizationId)
            header("x3m-platform", "android")
            header("x3m-origin", "xmed-1.114.0")
            header("x3m-xifa", xifa)
            header("x3m-user-id", userId)
            header("x3m-country-iso", countryIso)
            header("x3m-session-id", sessionParamsRepository.sessionId)
            // Both not-yet-attempted and in-progress initialization report "pending"; the when is
            // exhaustive over the four states.
            header(
                "x3m-init",
                when (initializer.state) {
                    InitStatus.NOT_ATTEMPTED, InitStatus.INITIALIZING -> "pending"
                    InitStatus.INITIALIZED -> "ok"
                    InitStatus.FAILED -> "error"
                }
            )
        }

        return chain.proceed(requestBuilder.build())
    }
}
