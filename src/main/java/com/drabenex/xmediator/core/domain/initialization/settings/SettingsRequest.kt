/*
 * Inputs for one settings fetch: test and verbose flags, user properties, app details and device
 * info, all fixed once constructed.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo

internal class SettingsRequest(
    val test: Boolean,
    val verbose: Boolean,
    val userProperties: UserProperties,
    val appDetails: AppDetails,
    val device: DeviceInfo,
)
