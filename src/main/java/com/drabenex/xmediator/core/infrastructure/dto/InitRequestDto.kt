/*
 * Body of the initialization request, bundling the app, SDK, device and user-property DTOs with
 * the test and verbose flags.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class InitRequestDto(
    @SerializedName("app") private val app: AppDto,
    @SerializedName("sdk") private val sdk: SdkDto,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("device") private val device: DeviceDto,
    @SerializedName("user_properties") private val userProperties: UserPropertiesDto
)
