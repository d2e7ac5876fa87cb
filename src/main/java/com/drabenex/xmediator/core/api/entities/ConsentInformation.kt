package com.drabenex.xmediator.core.api.entities

/**
 * The data class representing the user consent.
 *
 * @property hasUserConsent If the GDPR applies and user is eligible for PSN.
 * @property doNotSell If US Privacy applies.
 * @property isChildDirected True for Children, False if not and null for not applicable,
 * @property isCMPAutomationEnabled Enables app-fetched TCF, US Privacy and COPPA consent in the SDK,
 * if not already set (false by default).
 */

class ConsentInformation(
    val hasUserConsent: Boolean? = null,
    val doNotSell: Boolean? = null,
    val isChildDirected: Boolean? = null,
    val isCMPAutomationEnabled: Boolean = false,
    val cmpDebugSettings: CMPDebugSettings? = null,
) {
    /**
     * cmpDebugSettings is left out, so two instances differing only in debug settings compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConsentInformation
        if (hasUserConsent != other.hasUserConsent) return false
        if (doNotSell != other.doNotSell) return false
        if (isChildDirected != other.isChildDirected) return false
        if (isCMPAutomationEnabled != other.isCMPAutomationEnabled) return false
        return true
    }

    /**
     * The three nullable flags are summed before the single multiply, so swapping their values
     * gives the same hash: hasUserConsent=true, doNotSell=false equals the reverse. This stays
     * consistent with equals, which also ignores cmpDebugSettings.
     */
    override fun hashCode(): Int {
        var result = hasUserConsent?.hashCode() ?: 0
        result += doNotSell?.hashCode() ?: 0
        result += isChildDirected?.hashCode() ?: 0
        result *= 31
        result += isCMPAutomationEnabled.hashCode()
        return result
    }

    override fun toString(): String {
        return "[hasUserConsent=$hasUserConsent, doNotSell=$doNotSell, isChildDirected=$isChildDirected, isCMPAutomationEnabled=$isCMPAutomationEnabled, cmpDebugSettings=$cmpDebugSettings]"
    }
}
