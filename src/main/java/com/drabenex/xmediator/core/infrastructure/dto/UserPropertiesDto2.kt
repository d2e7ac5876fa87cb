/*
 * Carries user attributes for serialization, several under dollar-prefixed keys.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * The backslash escapes the dollar sign, so keys such as $install_date are written literally
 * instead of being read as string templates.
 */
internal class UserPropertiesDto2(
    @SerializedName("app_user_id") private val appUserId: String?,
    @SerializedName("\$install_date") private val installDate: Long?,
    @SerializedName("\$lt_iap_count") private val iapCount: Int?,
    @SerializedName("\$lt_iap_spend") private val iapSpend: Double?,
    @SerializedName("\$iap_currency") private val iapCurrency: String?,
    @SerializedName("\$cp") private val customProperties: Map<String, Any>,
)
/**
 * Both names refer to the same type.
 */
internal typealias UserPropertiesDto = UserPropertiesDto2
