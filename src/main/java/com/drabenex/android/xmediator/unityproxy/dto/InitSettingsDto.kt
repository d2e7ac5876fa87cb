/*
 * Holds init settings as a DTO and converts them to the core InitSettings, delegating nested user
 * properties and consent to their own DTOs.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties

class InitSettingsDto(
    val test: Boolean,
    val verbose: Boolean,
    val clientVersion: String?,
    val placementIds: Array<String>?,
    val userPropertiesDto: UserPropertiesDto?,
    val consentInformationDto: ConsentInformationDto?
) {

    /**
     * Nulls stay null; the placement array becomes a Set, so ["a","a"] gives {"a"}.
     */
    internal fun toInitSettings(): InitSettings = InitSettings(
        userProperties = userPropertiesDto?.toUserProperties(),
        consentInformation = consentInformationDto?.toConsentInformation(),
        placementIds = placementIds?.toSet(),
        clientVersion = clientVersion,
        test = test,
        verbose = verbose,
    )
}
