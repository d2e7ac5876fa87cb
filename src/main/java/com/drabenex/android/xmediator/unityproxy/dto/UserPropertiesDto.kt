/*
 * Mirrors UserProperties as nullable plain fields and converts both ways: from builds the DTO from
 * core properties, and toUserProperties rebuilds them. The install date travels as epoch
 * milliseconds taken from Date.time.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.UserProperties
import java.util.Date

class UserPropertiesDto(
    val userId: String?,
    val installDate: Long?,
    val inAppPurchaseSummary: InAppPurchaseSummaryDto?,
    val customProperties: CustomPropertiesDto?,
) {

    internal companion object {

        /**
         * A null purchase summary stays null, while custom properties are always passed to
         * CustomPropertiesDto.from.
         */
        fun from(userProperties: UserProperties): UserPropertiesDto = UserPropertiesDto(
            userId = userProperties.userId,
            installDate = userProperties.installDate?.time,
            inAppPurchaseSummary = userProperties.purchaseSummary?.let { InAppPurchaseSummaryDto.from(it) },
            customProperties = CustomPropertiesDto.from(userProperties.customProperties)
        )
    }

    internal fun toUserProperties(): UserProperties {
        val purchaseSummary = inAppPurchaseSummary?.toInAppPurchaseSummary()
        // With no custom properties, the constructor overload that omits them is used.
        return if (customProperties != null) {
            UserProperties(userId, installDate?.let(::Date), purchaseSummary, customProperties.toCustomProperties())
        } else {
            UserProperties(userId, installDate?.let(::Date), purchaseSummary)
        }
    }
}
