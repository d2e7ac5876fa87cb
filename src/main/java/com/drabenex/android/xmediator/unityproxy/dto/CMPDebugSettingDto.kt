/*
 * Holds the debug geography as a plain nullable Int and converts it to and from CMPDebugSettings
 * through CMPDebugGeography.from and its value.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.api.entities.CMPDebugSettings

class CMPDebugSettingDto(private val cmpDebugGeography: Int?) {

    internal fun toCMPDebugSettings(): CMPDebugSettings {
        // A null code stays null and is never passed to CMPDebugGeography.from.
        return CMPDebugSettings(
            cmpDebugGeography = cmpDebugGeography?.let { geography ->
                CMPDebugGeography.from(geography)
            }
        )
    }

    companion object {
        internal fun from(cmpDebugSettings: CMPDebugSettings): CMPDebugSettingDto {
            return CMPDebugSettingDto(
                cmpDebugGeography = cmpDebugSettings.cmpDebugGeography?.value
            )
        }
    }
}
