/*
 * Builds the JSON body posted by ErrorReportApi: session, app, SDK, device, consent and session
 * stats context wrap one ErrorReportPayload, and SerializedName fixes each JSON key apart from the
 * Kotlin field names.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.infrastructure.dto.AppDto
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.InitEntityDto
import com.drabenex.xmediator.core.infrastructure.dto.SdkDto
import com.drabenex.xmediator.core.infrastructure.dto.SessionStatsDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.infrastructure.dto.VisibilityStatusDto
import com.google.gson.annotations.SerializedName

/**
 * Fields are private and read only through Gson reflection, so renaming a property leaves the JSON
 * unchanged while editing a SerializedName value alters it. appStatus, device, lts and abTests are
 * the only nullable parts; abTests holds DTOs, not the InitializationEntity list kept by
 * ErrorReport.
 */
internal class ErrorReportRequest(
    @SerializedName("session_id")
    private val sessionId: String,
    @SerializedName("app")
    private val app: AppDto,
    @SerializedName("sdk")
    private val sdk: SdkDto,
    @SerializedName("app_status")
    private val appStatus: VisibilityStatusDto?,
    @SerializedName("user_properties")
    private val userProperties: UserPropertiesDto,
    @SerializedName("test")
    private val test: Boolean,
    @SerializedName("verbose")
    private val verbose: Boolean,
    @SerializedName("device")
    private val device: DeviceDto?,
    @SerializedName("error_details")
    private val errorDetails: ErrorReportPayload,
    @SerializedName("consent")
    private val consentInformation: ConsentDto,
    @SerializedName("lts")
    private val lts: SessionStatsDto?,
    @SerializedName("ab_tests")
    private val abTests: List<InitEntityDto>?
)
