/*
 * Copies key, bundle id and version from AppDetails into an AppDto, keeping the default platform.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.AppDetails

internal fun AppDetails.toAppDto() =
    AppDto(appKey = appKey, bundleId = bundleId, appVersion = appVersion)
