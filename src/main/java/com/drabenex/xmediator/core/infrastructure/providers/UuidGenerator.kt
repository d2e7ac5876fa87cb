/*
 * Each getName call returns a new random version-4 UUID string.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import java.util.UUID

internal class UuidGenerator : NameProvider {
    override fun getName() = UUID.randomUUID().toString()
}
