/*
 * Forwards each consent change to the resolver. Every new value is stored in the resolver's
 * matching holder. The TC string and the additional consent string are also passed to their
 * decoders, so consent answers follow the latest strings. The US privacy string and gdprApplies
 * are only stored, not decoded.
 */
package com.drabenex.xmediator.consent

import com.drabenex.xmediator.consent.domain.ConsentListener

/**
 * Keeps the resolver's values and decoders in step with what the reader reports.
 */
internal class ConsentResolverListener(private val resolver: ConsentResolver) : ConsentListener {

    override fun onTcStringChanged(tcString: String?) {
        resolver.tcString.set(tcString)
        resolver.tcConsentDecoder.decodeConsentString(tcString)
    }

    override fun onAddtlConsentChanged(addtlConsent: String?) {
        resolver.addtlConsent.set(addtlConsent)
        resolver.acConsentDecoder.decodeConsentString(addtlConsent)
    }

    override fun onUsPrivacyChanged(usPrivacyString: String?) {
        resolver.usPrivacyString.set(usPrivacyString)
    }

    override fun onGdprAppliesChanged(gdprApplies: Int) {
        resolver.gdprApplies.set(gdprApplies)
    }
}
