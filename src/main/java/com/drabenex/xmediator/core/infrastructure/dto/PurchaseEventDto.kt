/*
 * Builds the purchase report body. PurchaseMapper takes a PurchaseReportRequest and copies its
 * purchase into a PurchaseDto2, converting the date to seconds. App, SDK, device, user properties
 * and lifetime stats each go through their own DTO mapping. The session id is written twice, once
 * inside the purchase and once at the top level, each taken from its own source on the request.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.PurchaseReportRequest
import com.google.gson.annotations.SerializedName

internal class PurchaseEventDto (
    @SerializedName("purchase") private val purchase: PurchaseDto2,
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("app") private val app: AppDto,
    @SerializedName("sdk") private val sdk: SdkDto,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("device") private val device: DeviceDto?,
    @SerializedName("user_properties") private val userProperties: UserPropertiesDto,
    @SerializedName("lts") private val lifetimeStats: SessionStatsDto?
) {

        /**
         * Nested rather than inner, so it is created without needing a PurchaseEventDto instance.
         */
        class PurchaseMapper {
            fun fromRequest(
                purchaseRequest: PurchaseReportRequest,
            ) = purchaseRequest.run {
                // The date conversion uses integer division and truncates: a date of 12345 ms
                // becomes 12 seconds.
                PurchaseEventDto(
                    purchase = PurchaseDto2(
                        id = purchase.id,
                        sessionId = purchase.sessionId,
                        // milliseconds to seconds
                        eventTimestamp = purchase.date / 1000,
                        amount = purchase.amount,
                        currency = purchase.currency,
                        sku = purchase.sku,
                        name = purchase.name
                    ),
                    sessionId = sessionId,
                    app = appDetails.toAppDto(),
                    sdk = appDetails.toSdkDto(),
                    test = test,
                    verbose = verbose,
                    device = DeviceDto.fromTrackingDevice(device),
                    userProperties = userProperties.toDto(),
                    lifetimeStats = globalStatsReport.toDto()
                )
            }
        }
}
