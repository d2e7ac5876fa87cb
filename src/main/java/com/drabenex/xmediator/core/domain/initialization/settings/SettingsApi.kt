/*
 * Retrofit endpoint that posts an InitRequestDto to xmediator/settings with the header
 * X-Api-Version: 4, suspending until a SettingsResponseDto comes back.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.SettingsResponseDto
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface SettingsApi {

    @Headers("X-Api-Version: 4")
    @POST("xmediator/settings")
    suspend fun postSettings(@Body settingsRequest: InitRequestDto): SettingsResponseDto
}
