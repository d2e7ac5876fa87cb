/*
 * Reads a typed value from a string-keyed map using a PropertyKey, and falls back to the given
 * default when the key is absent.
 */
package com.drabenex.android.xmediator.device_properties

import com.drabenex.android.xmediator.device_properties.domain.PropertyKey
import com.drabenex.android.xmediator.device_properties.domain.toKey

internal inline fun <reified T> Map<String, *>.getPropertyOrDefault(
    key: PropertyKey,
    defaultValue: T,
): T =
    if (containsKey(key.toKey())) {
        get(key.toKey()) as T
    } else {
        defaultValue
    }
