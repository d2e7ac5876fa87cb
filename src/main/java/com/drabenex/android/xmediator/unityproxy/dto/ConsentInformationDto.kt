/*
 * Mirrors ConsentInformation field by field with nullable values. toConsentInformation and from
 * convert in each direction, and the nested debug settings go through CMPDebugSettingDto.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CMPDebugSettings
import com.drabenex.xmediator.core.api.entities.ConsentInformation

class ConsentInformationDto(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val isCMPAutomationEnabled: Boolean?,
    val cmpDebugSettingDto: CMPDebugSettingDto?
) {
    internal fun toConsentInformation(): ConsentInformation {
        // Only isCMPAutomationEnabled gets a default: null becomes false, while the other flags
        // keep null. A dto built with null automation therefore comes back from a round trip as
        // false.
        return ConsentInformation(
            hasUserConsent = hasUserConsent,
            doNotSell = doNotSell,
            isChildDirected = isChildDirected,
            isCMPAutomationEnabled = isCMPAutomationEnabled ?: false,
            cmpDebugSettings = cmpDebugSettingDto?.toCMPDebugSettings()
        )
    }

    companion object {
        /**
         * The nested debug settings are converted only when present; otherwise the dto field stays
         * null.
         */
        internal fun from(consentInformation: ConsentInformation): ConsentInformationDto {
            return ConsentInformationDto(
                hasUserConsent = consentInformation.hasUserConsent,
                doNotSell = consentInformation.doNotSell,
                isChildDirected = consentInformation.isChildDirected,
                isCMPAutomationEnabled = consentInformation.isCMPAutomationEnabled,
                cmpDebugSettingDto = consentInformation.cmpDebugSettings?.let { cmpDebugSettings: CMPDebugSettings ->
                    CMPDebugSettingDto.from(cmpDebugSettings)
                }
            )
        }
    }
}
