/*
 * Copies the client and adapter versions from AppDetails, keeping the default sdk_version.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.AppDetails

internal fun AppDetails.toSdkDto() =
    SdkDto(clientVersion = clientVersion, adapterVersions = adapterVersions)
