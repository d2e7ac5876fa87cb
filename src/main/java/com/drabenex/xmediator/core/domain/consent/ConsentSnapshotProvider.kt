/*
 * Assembles CmpEnrichedConsent snapshots from the consent repository and, when the CMP
 * consent-string toggle is on, from the strings held by ConsentResolver. resolveConsent suspends
 * on the repository's fetch, so it reflects the stored child-directed flag. createResult takes the
 * repository's cached information without suspending.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.consent.ConsentResolver
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ConsentSnapshotProvider(
    private val consentInformationRepository: ConsentRepository,
    private val consentResolver: ConsentResolver
) {
    suspend fun resolveConsent() = CmpEnrichedConsent(
        consentInformation = consentInformationRepository.fetch(),
        cmpConsent = buildCmpConsentData(),
        economicArea = consentInformationRepository.getEconomicArea(),
        cmpAutomationResult = consentInformationRepository.getCmpAutomationResult()
    )

    fun createResult(): CmpEnrichedConsent = CmpEnrichedConsent(
        consentInformation = consentInformationRepository.getConsentInformation(),
        cmpConsent = buildCmpConsentData(),
        economicArea = consentInformationRepository.getEconomicArea(),
        cmpAutomationResult = consentInformationRepository.getCmpAutomationResult()
    )

    private fun buildCmpConsentData(): CmpConsent {
        if (XMediatorToggles.isCMPConsentStringEnabled.not()) {
            // With the toggle off, every CMP field is null.
            return CmpConsent(null, null, null, null)
        }
        val gdprApplies = consentResolver.gdprApplies.get()
        return CmpConsent(
            gdprApplies = if (gdprApplies >= 0) gdprApplies else null,
            tcString = consentResolver.tcString.get(),
            usPrivacyString = consentResolver.usPrivacyString.get(),
            acString = consentResolver.addtlConsent.get()
        )
    }
}
