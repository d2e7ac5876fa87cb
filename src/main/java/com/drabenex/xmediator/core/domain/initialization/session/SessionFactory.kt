/*
 * Creates a SessionStart whose id comes from uuidGenerator.getName() and whose start date is the
 * current time in milliseconds.
 */
package com.drabenex.xmediator.core.domain.initialization.session

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator

internal class SessionFactory(private val uuidGenerator: UuidGenerator) {

    private val timeProvider = TimeProvider()

    fun create(): SessionStart = SessionStart(uuidGenerator.getName(), timeProvider.currentTimeMillis())
}
