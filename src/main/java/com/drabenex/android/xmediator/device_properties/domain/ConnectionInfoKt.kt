/*
 * Wraps a ConnectionType as a one-entry map whose value is its name lowercased under Locale.US;
 * the JvmName wrapper serves Java callers.
 */
package com.drabenex.android.xmediator.device_properties.domain

import java.util.Locale

internal fun ConnectionType.toConnectionTypeMap(): Map<String, String> =
    mapOf(PropertyKey.CONNECTION_TYPE.toKey() to name.lowercase(locale = Locale.US))

@JvmName("connectionTypeMapOf")
internal fun toConnectionTypeMap(type: ConnectionType): Map<String, String> = type.toConnectionTypeMap()
