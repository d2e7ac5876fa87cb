/*
 * Notified with the new value each time one of the four consent values changes.
 */
package com.drabenex.xmediator.consent.domain

interface ConsentListener {
    fun onTcStringChanged(tcString: String?)
    fun onAddtlConsentChanged(addtlConsent: String?)
    fun onUsPrivacyChanged(usPrivacyString: String?)
    fun onGdprAppliesChanged(gdprApplies: Int)
}
