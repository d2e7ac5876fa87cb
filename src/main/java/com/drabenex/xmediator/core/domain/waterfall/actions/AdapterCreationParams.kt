/*
 * Bundles the values used to create a waterfall adapter: identifiers, ad type, optional banner
 * size, dispatchers and the mediation services. Only the activity provider is not passed in; it is
 * taken from the dependency container.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.mediation.ConfigurableNetworkManager
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkCache
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.repositories.NetworkMappingService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider

internal class AdapterCreationParams(
    val uuid: String,
    val application: Application,
    val adType: AdType,
    val bannerSize: Banner.Size?,
    val dispatchers: CoroutineDispatchers,
    val cachingMediationNetworkWrapperProvider: MediationNetworkCache,
    val networkMappingService: NetworkMappingService,
    val mediationAdapterUpdateService: ConfigurableNetworkManager
) {
    /**
     * Read once from DependencyContainer when the object is built, so it reflects whatever
     * provider the container holds at that moment.
     */
    val activityProvider: ActivityProvider = DependencyContainer.activityProvider
}
