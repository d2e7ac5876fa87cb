/*
 * Wraps ConsentResolver's raw values and decoders. When the matching XMediatorToggles flag is on
 * and no TC string has been received, it answers from the CMP snapshot of the
 * ConsentSnapshotProvider instead, rebuilding that snapshot with createResult on each such call.
 */
package com.drabenex.xmediator.consent

import com.drabenex.xmediator.consent.domain.ConsentProvider
import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class EnrichedConsentProvider(private val consentResolver: ConsentResolver, private val cmpEnrichedConsentRepository: ConsentSnapshotProvider) :
    ConsentProvider {

    override fun getTcString(): String? = consentResolver.tcString.get()

    // Without a TC string, gdprApplies may be derived from the CMP economic area
    override fun getGdprApplies(): Int = if (XMediatorToggles.gdprAppliesByEconomicAreaEnabled && consentResolver.tcString.get() == null) {
        // Example: an economic area value of "eea" gives 1, any other value gives 0, and no
        // economic area gives -1.
        cmpEnrichedConsentRepository.createResult().economicArea?.let {
            if (it.value == "eea") 1 else 0
        } ?: -1
    } else consentResolver.gdprApplies.get()

    override fun getUsPrivacyString(): String? = consentResolver.usPrivacyString.get()

    override fun getAddtlConsent(): String? = consentResolver.addtlConsent.get()

    /**
     * In the fallback the purpose is ignored, so every purpose gets the same hasUserConsent
     * answer.
     */
    override fun hasTcConsent(purpose: Int): Boolean? = if (XMediatorToggles.hasConsentByHasUserConsentEnabled && consentResolver.tcString.get() == null) {
        cmpEnrichedConsentRepository.createResult().consentInformation.hasUserConsent
    } else {
        consentResolver.tcConsentDecoder.isIdConsented(purpose)
    }

    /**
     * The fallback is keyed on the TC string being absent, not on the additional consent string.
     */
    override fun hasAcConsent(purpose: Int): Boolean? = if (XMediatorToggles.hasConsentByHasUserConsentEnabled && consentResolver.tcString.get() == null) {
        cmpEnrichedConsentRepository.createResult().consentInformation.hasUserConsent
    } else {
        consentResolver.acConsentDecoder.isIdConsented(purpose)
    }
}
