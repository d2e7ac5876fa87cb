package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.PurchaseReportRequest
import com.google.gson.annotations.SerializedName

/**
 * JSON body for a purchase report; Gson writes the fields under their serialized names, and
 * nullable "device" and "lts" may be null.
 */
internal class PurchaseEventDto (
    @SerializedName("purchase") private val purchase: PurchaseDto,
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
         * Builds the event from a PurchaseReportRequest; lifetimeStats is always filled here, even
         * though the DTO field allows null.
         */
        class PurchaseMapper {
            fun fromRequest(
                purchaseRequest: PurchaseReportRequest,
            ) = purchaseRequest.run {
                // Purchase time and install date go out in whole seconds; dividing milliseconds by
                // 1000 truncates, so 1700000000999 becomes 1700000000.
                PurchaseEventDto(
                    purchase = PurchaseDto(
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
                    device = DeviceDto.FACTORY.fromTrackingDevice(device),
                    userProperties = UserPropertiesDto(
                        userInAppId = userProperties.userId?.takeIf { it.isNotBlank() },
                        installDate = userProperties.installDate?.time?.let { it / 1000 },
                        numberOfPurchases = userProperties.purchaseSummary?.numberOfPurchases,
                        totalAmountSpent = userProperties.purchaseSummary?.totalAmountSpent,
                        currency = userProperties.purchaseSummary?.currencyCode,
                        customProperties = userProperties.customProperties.all
                    ),
                    lifetimeStats = SessionStatsDto(
                        firstShowTimestamp = globalStatsReport.lifetimeStatsReport.firstShowTimestamp.inWholeSeconds,
                        lastShowTimestamp = globalStatsReport.lifetimeStatsReport.lastShowTimestamp.inWholeSeconds,
                        showCount = globalStatsReport.lifetimeStatsReport.showCount,
                        cpmByProvider = globalStatsReport.lifetimeStatsReport.cpmByProvider?.mapKeys { it.key.value }
                    )
                )
            }
        }
}
