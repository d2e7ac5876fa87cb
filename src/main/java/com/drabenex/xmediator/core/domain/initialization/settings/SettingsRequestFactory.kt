package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier

internal class SettingsRequestFactory(
    private val test: Boolean,
    private val verbose: Boolean,
    private val appDetails: AppDetails,
    private val deviceProvider: SuspendSupplier<DeviceInfo>,
    private val userPropertiesService: UserPropertiesService,
) {
    /**
     * The device info is fetched on every call, while the test and verbose flags and app details
     * are fixed when the factory is built.
     */
    suspend fun createRequest(): SettingsRequest =
        SettingsRequest(
            test = test,
            verbose = verbose,
            appDetails = appDetails,
            device = deviceProvider.fetch(),
            userProperties = userPropertiesService.userProperties,
        )
}
