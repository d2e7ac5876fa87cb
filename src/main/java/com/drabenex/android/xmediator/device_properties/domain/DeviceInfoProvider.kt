/*
 * Contract for a closeable source of device properties: attached to an Application, returning a
 * property map for a given InfoLevel.
 */
package com.drabenex.android.xmediator.device_properties.domain

import android.app.Application

interface DeviceInfoProvider : AutoCloseable {

    fun attach(application: Application)

    override fun close()

    fun collectProperties(infoLevel: InfoLevel): Map<String, Any>
}
