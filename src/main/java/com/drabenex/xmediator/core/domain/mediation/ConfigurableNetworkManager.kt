/*
 * Keeps a set of registered adapter class names and, whenever the user id changes, builds a
 * configuration holding the new value, logs it, then reflectively creates a fresh instance of each
 * registered class and passes it that configuration. Both entry points do nothing while the
 * XMediatorToggles flag is off, so classes registered then are never updated.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.os.Build
import com.drabenex.android.xmediator.device_properties.device.software.ExceptionFormatter
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ConfigurableNetworkManager {
    /**
     * Starts null, so an initial setUserId(null) sends no update.
     */
    private var userId: String? = null
    /**
     * A set, so registering the same class name twice still yields one update per change.
     */
    private val mediationClassNames = mutableSetOf<String>()

    fun registerNetworkClass(mediationClassname: String) {
        if (!XMediatorToggles.mediationAdapterConfigurationEnabled) return

        mediationClassNames.add(mediationClassname)
    }

    fun setUserId(userId: String?) {
        if (!XMediatorToggles.mediationAdapterConfigurationEnabled) return

        // Only a changed value triggers work; repeating the same id is a no-op.
        if (this.userId != userId) {
            this.userId = userId

            val configuration = MediationAdapterConfiguration(
                userId = MediationAdapterProperty.Updated(userId),
            )

            XMediatorLogger.info(MediationAdapterLog.TAG) {
                describeUpdate(configuration)
            }

            // Instances are created per call and not kept; classes that fail to load, lack a
            // no-argument constructor or do not implement ConfigurableMediationNetwork are dropped
            // by mapNotNull.
            mediationClassNames
                .mapNotNull { instantiateNetwork(it) }
                .forEach { it.update(configuration) }
        }
    }

    private fun describeUpdate(configuration: MediationAdapterConfiguration): String =
        "Update configuration: $configuration for adapters: ${mediationClassNames}"

    private fun instantiateNetwork(className: String): ConfigurableMediationNetwork? =
        try {
            val constructors = Class.forName(className).constructors
            // Constructor.parameters is only available from API 26
            if (constructors.isNotEmpty() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                XMediatorLogger.error(MediationAdapterLog.TAG) { unsupportedBuildMessage(className) }
                null
            } else {
                val constructor = constructors.firstOrNull { it.parameters.isEmpty() }
                constructor?.newInstance() as? ConfigurableMediationNetwork
            }
        } catch (e: Exception) {
            XMediatorLogger.error(MediationAdapterLog.TAG) { createErrorMessage(className, e) }
            null
        }

    private fun unsupportedBuildMessage(className: String?) =
        "Error trying to create mediation network: $className. Build Version is not supported: ${Build.VERSION.SDK_INT}"

    private fun createErrorMessage(className: String?, e: Exception) =
        ExceptionFormatter.format(e, java.lang.StringBuilder("Error trying to create mediation network: ").append(className).append(" with error: "))
}
