package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.mediation.ConfigurableNetworkManager

/**
 * Holds the app's user properties for the requests; an update also hands the user id to the
 * configurable networks.
 */
internal class UserPropertiesService(private val configurableNetworkManager: ConfigurableNetworkManager) {

    /**
     * Volatile, so a request built on another thread sees the latest update. The setter is
     * private, so update is the only writer.
     */
    @Volatile
    var userProperties: UserProperties = UserProperties()
        private set

    fun update(userProperties: UserProperties) {
        this.userProperties = userProperties
        configurableNetworkManager.setUserId(userProperties.userId)
    }
}
