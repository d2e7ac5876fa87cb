/*
 * Fetches remote settings once and applies them to the SDK. sync() builds a request through
 * SettingsRequestFactory and passes it to SettingsRepository.fetchWithRetry. It then installs the
 * returned toggles and restarts the logger with the request's test and verbose flags and the
 * returned logger configuration. settingsFetched is the only state: it backs isSyncEnabled and
 * makes every later sync() call only log. After each attempt, whether it succeeded or failed, a
 * new SettingsHeaderInterceptor built from that flag replaces the registered one.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.domain.initialization.utils.InitLog
import com.drabenex.xmediator.core.infrastructure.api.interceptors.InterceptorRegistry
import com.drabenex.xmediator.core.infrastructure.api.interceptors.SettingsHeaderInterceptor
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.android.xmediator.device_properties.device.software.ExceptionFormatter

internal class DefaultSettingsInitializer(
    private val settingsRequestFactory: SettingsRequestFactory,
    private val settingsRepository: SettingsRepository
) : SettingsSync {

    /**
     * Becomes true only once the fetch, and everything applied after it, has completed without an
     * exception.
     */
    private var settingsFetched: Boolean = false

    override val isSyncEnabled: Boolean
        get() = settingsFetched

    override suspend fun sync() {
        if (!settingsFetched) {
            try {
                val request = settingsRequestFactory.createRequest()

                val response = settingsRepository.fetchWithRetry(request)
                settingsFetched = true

                XMediatorLogger.info(InitLog.TAG) { fetchedMessage() }
                XMediatorLogger.debug(InitLog.TAG) { settingsMessage(response) }

                XMediatorToggles.setInternalToggles(response.toggles)

                // update logger configuration
                XMediatorLogger.startWith(
                    request.test,
                    request.verbose,
                    response.loggersConfiguration
                )
            } catch (e: Exception) {
                // Also needed when the fetch succeeded but applying the toggles or the logger
                // configuration threw, because the flag was already set to true above.
                settingsFetched = false
                XMediatorLogger.error(InitLog.TAG) { errorMessage(e) }
            }
            InterceptorRegistry.remove(SettingsHeaderInterceptor::class)
            InterceptorRegistry.register(SettingsHeaderInterceptor(isSyncEnabled))
        } else {
            XMediatorLogger.info(InitLog.TAG) { alreadyFetchedMessage() }
        }
    }

    companion object {
        private fun alreadyFetchedMessage(): String = "Settings already fetched."
        private fun fetchedMessage() = "Settings fetched successfully"
        private fun settingsMessage(settings: Settings) = "Settings: $settings"
        private fun errorMessage(e: Exception): String =
            ExceptionFormatter.format(e, StringBuilder("Error fetching settings: "))
    }
}
