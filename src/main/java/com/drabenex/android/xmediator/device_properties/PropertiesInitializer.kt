/*
 * Attaches the Application to every provider currently held in the registry's providers list.
 */
package com.drabenex.android.xmediator.device_properties

import android.app.Application

class PropertiesInitializer(private val application: Application) {

    fun initialize() {
        PropertyRegistry
            .providers
            .forEach { it.attach(application) }
    }
}
