/*
 * Turns a SettingsRequest into the wire InitRequestDto, posts it through SettingsApi and maps the
 * response to Settings. fetchWithRetry wraps fetchSettings, so a caller sees an exception only
 * after every attempt has failed. Each swallowed failure is logged with its attempt number.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.android.xmediator.device_properties.device.software.ExceptionFormatter
import com.drabenex.xmediator.core.domain.initialization.utils.InitLog
import com.drabenex.xmediator.core.infrastructure.dto.AppDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.SdkDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto2
import com.drabenex.xmediator.core.infrastructure.dto.toAppDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkDto
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class SettingsRepository(private val settingsApi: SettingsApi) {

    suspend fun fetchWithRetry(request: SettingsRequest): Settings {
        // Makes at most three calls in total: attempts 0 and 1 inside repeat log and swallow their
        // errors, and only the third call can throw. For example, two failures followed by a
        // success return the third call's result.
        val maxRetries = 2
        // retry up to [maxRetries] times and ignore exceptions on failing attempts
        repeat(maxRetries) { attempt ->
            return try {
                fetchSettings(request)
            } catch (e: Exception) {
                XMediatorLogger.error(InitLog.TAG) { retryErrorMessage(attempt, e) }
                // and keep trying...
                return@repeat
            }
        }
        // retry limit reached: one last attempt, letting any exception propagate
        return fetchSettings(request)
    }

    /**
     * Builds the app, sdk, device and user-property DTOs from the request and copies the test and
     * verbose flags unchanged.
     */
    private suspend fun fetchSettings(request: SettingsRequest): Settings {

        val appDto: AppDto = request.appDetails.toAppDto()

        val sdkDto: SdkDto = request.appDetails.toSdkDto()

        val deviceDto: DeviceDto = DeviceDto.fromTrackingDevice(request.device)

        val userProperties = request.userProperties
        // A null or blank userId is sent as null, and a missing purchaseSummary leaves all three
        // iap fields null. Integer division truncates the install date, so 5,500 ms becomes 5.
        val userPropertiesDto = UserPropertiesDto2(
            appUserId = userProperties.userId.takeIf { !it.isNullOrBlank() },
            installDate = userProperties.installDate?.time?.div(1000), // install date in seconds
            iapCount = userProperties.purchaseSummary?.numberOfPurchases,
            iapSpend = userProperties.purchaseSummary?.totalAmountSpent,
            iapCurrency = userProperties.purchaseSummary?.currencyCode,
            customProperties = userProperties.customProperties.all
        )

        val settingsRequestDto = InitRequestDto(
            app = appDto,
            sdk = sdkDto,
            test = request.test,
            verbose = request.verbose,
            device = deviceDto,
            userProperties = userPropertiesDto,
        )

        return settingsApi.postSettings(settingsRequestDto).toDomain()
    }

    companion object {
        /**
         * attempt is zero-based, so adding one logs the first swallowed failure as Attempt #1 and
         * the second as Attempt #2.
         */
        private fun retryErrorMessage(attempt: Int, e: Exception): String =
            ExceptionFormatter.format(
                e,
                StringBuilder("Attempt #").append(attempt + 1).append(" failed. Error fetching settings: ")
            )
    }
}
