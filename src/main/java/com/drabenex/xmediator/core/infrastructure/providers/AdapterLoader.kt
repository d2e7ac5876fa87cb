/*
 * Creates network adapters from a class name by reflection and returns the result as an Either
 * instead of throwing. Each failure is logged with a reflection prefix and then reported as the
 * same InvalidClassname error.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.android.xmediator.device_properties.device.software.ExceptionFormatter

/**
 * Loads an adapter by a class name using reflection
 */
internal class AdapterLoader {

    /**
     * Needs a no-argument constructor. A missing class, a failing constructor and an object that
     * is not an InitializableNetwork all raise exceptions caught below.
     */
    fun loadAdapter(adapterClassName: String): Either<AdapterLoadError, InitializableNetwork> = try {
        success(Class.forName(adapterClassName).newInstance() as InitializableNetwork)
    } catch (e: Exception) {
        // The error result does not carry the cause, so this log line is the only record of which
        // step failed.
        XMediatorLogger.error { formatReflectionError(e) }
        error(AdapterLoadError.InvalidClassname)
    }

    companion object {
        internal fun formatReflectionError(e: Exception): String =
            ExceptionFormatter.format(e, StringBuilder("(Reflection) exception: "))
    }
}
