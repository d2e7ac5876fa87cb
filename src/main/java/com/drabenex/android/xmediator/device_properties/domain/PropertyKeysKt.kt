/*
 * Lowercases enum names with Locale.US, so SOFTWARE_USER_AGENT becomes software_user_agent on any
 * device; both keyOf overloads differ only by parameter type.
 */
package com.drabenex.android.xmediator.device_properties.domain

import java.util.Locale

internal fun DevicePropertyType.toKey(): String = name.lowercase(locale = Locale.US)

internal fun PropertyKey.toKey(): String = name.lowercase(Locale.US)

@JvmName("keyOf")
internal fun toKey(key: PropertyKey): String = key.toKey()

@JvmName("keyOf")
internal fun toKey(type: DevicePropertyType): String = type.toKey()
