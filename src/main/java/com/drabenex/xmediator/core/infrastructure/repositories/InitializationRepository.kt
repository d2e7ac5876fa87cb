/*
 * Holds what an initialization needs, along with the retry loop that fetches run through.
 * initialize wraps this repository in an InitializationLoader, which calls back into
 * fetchWithRetry, api, settingsService and prebidPartnerRepository. handleRequest turns the
 * loader's result or failure into an Either of HttpError or InitResponse.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.android.xmediator.device_properties.device.software.ExceptionFormatter
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsSync
import com.drabenex.xmediator.core.domain.initialization.utils.InitLog
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.delay

internal class InitializationRepository(
    val api: InitializationApi,
    val prebidPartnerRepository: SavedNameStore,
    val settingsService: SettingsSync,
) {
    /**
     * Fetches the init reply with the loader's retries; a failure of the last attempt becomes the
     * error.
     */
    suspend fun initialize(request: InitializationRequest): Either<HttpError, InitResponse> =
        handleRequest { InitializationLoader(this, request).load() }

    // Makes up to retries - 1 attempts with a delay after each failure; the last attempt lets its error propagate.
    suspend fun <T> fetchWithRetry(
        retries: Int,
        timeBetweenRetriesMillis: Long,
        fetch: suspend () -> T
    ): T {
        // With retries = 2 the loop runs once: a failing first call is logged, there is a wait of
        // timeBetweenRetriesMillis, and the call below makes the second try. With retries of 1 or
        // less the loop is skipped and only that last call runs.
        repeat(retries - 1) {
            try {
                return fetch()
            } catch (ex: Exception) {
                // Each caught failure is logged as an error with the formatted exception, and its
                // stack trace is logged at debug level with one frame per line.
                XMediatorLogger.error(Category.apiRequest) {
                    ExceptionFormatter.printToString(ex, StringBuilder("Error: "))
                }
                XMediatorLogger.debug(Category.apiRequest) {
                    "Stacktrace: ${
                        ex.stackTrace.joinToString(
                            separator = "\n"
                        )
                    }"
                }
                delay(timeBetweenRetriesMillis)
            }
        }
        XMediatorLogger.warning(Category.apiRequest) { "Retrying initialization after error." }
        return fetch()
    }

    companion object {
        /**
         * Logs the current XMediatorToggles.all at debug level under the init log tag.
         */
        fun logToggles() {
            XMediatorLogger.debug(InitLog.TAG) { "Toggles: ${XMediatorToggles.all}" }
        }
    }
}
