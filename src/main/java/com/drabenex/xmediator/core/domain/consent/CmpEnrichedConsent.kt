/*
 * Bundles consent information with a CmpConsent, an optional economic area and an optional
 * automation result. The bundle has value semantics, so two bundles are equal only when all four
 * parts are, which relies on each part's own equals.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CmpAutomationResult

internal class CmpEnrichedConsent(
    val consentInformation: ConsentInformation,
    val cmpConsent: CmpConsent,
    val economicArea: EconomicArea?,
    val cmpAutomationResult: CmpAutomationResult?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CmpEnrichedConsent) return false
        if (consentInformation != other.consentInformation) return false
        if (cmpConsent != other.cmpConsent) return false
        if (economicArea != other.economicArea) return false
        if (cmpAutomationResult != other.cmpAutomationResult) return false
        return true
    }

    override fun hashCode(): Int {
        // consentInformation and cmpConsent are non-null and hashed directly, while the two
        // nullable parts add 0 when absent, the same scheme CmpConsent uses.
        var result = consentInformation.hashCode()
        result = 31 * result + cmpConsent.hashCode()
        result = 31 * result + (economicArea?.hashCode() ?: 0)
        result = 31 * result + (cmpAutomationResult?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CMPEnrichedConsent(" +
                "consentInformation=$consentInformation, " +
                "cmpConsent=$cmpConsent, " +
                "economicArea=$economicArea, " +
                "cmpAutomationResult=$cmpAutomationResult" +
                ')'
    }
}
