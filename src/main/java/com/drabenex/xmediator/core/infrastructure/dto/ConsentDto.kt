/*
 * Carries a user's consent state as a Gson-mapped object whose JSON keys come from the
 * SerializedName annotations. Every field is nullable, and the factory builds it from a
 * CmpEnrichedConsent by reading from two sources: its consentInformation and its cmpConsent.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.consent.CmpEnrichedConsent
import com.google.gson.annotations.SerializedName

internal class ConsentDto(
    @SerializedName("has_user_consent") val hasUserConsent: Boolean?,
    @SerializedName("do_not_sell") val doNotSell: Boolean?,
    @SerializedName("gdpr_applies") val gdprApplies: Int?,
    @SerializedName("consent_string") val consentString: String?,
    @SerializedName("us_privacy_string") val usPrivacyString: String?,
    @SerializedName("is_child_directed") val isChildDirected: Boolean?,
    @SerializedName("additional_consent_string") val additionalConsentString: String?
) {
    companion object ConsentDtoFactory {
        fun fromCmpEnrichedConsent(cmpEnrichedConsent: CmpEnrichedConsent): ConsentDto {
            val cmpConsent = cmpEnrichedConsent.cmpConsent

            // The three user flags come from consentInformation and the four CMP values come from
            // cmpConsent; tcString is sent under consent_string and acString under
            // additional_consent_string.
            return ConsentDto(
                hasUserConsent = cmpEnrichedConsent.consentInformation.hasUserConsent,
                doNotSell = cmpEnrichedConsent.consentInformation.doNotSell,
                gdprApplies = cmpConsent.gdprApplies,
                consentString = cmpConsent.tcString,
                usPrivacyString = cmpConsent.usPrivacyString,
                isChildDirected = cmpEnrichedConsent.consentInformation.isChildDirected,
                additionalConsentString = cmpConsent.acString
            )
        }
    }
}
