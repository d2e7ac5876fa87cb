/*
 * Holds custom properties split into one map per value type. A caller can fill plain maps with the
 * static put helpers and then build the library's CustomProperties with toCustomProperties. The
 * reverse path, from, splits an existing CustomProperties back into those six maps.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.buildCustomProperties

class CustomPropertiesDto internal constructor(
    val intProperties: Map<String, Int>,
    val floatProperties: Map<String, Float>,
    val doubleProperties: Map<String, Double>,
    val stringProperties: Map<String, String>,
    val boolProperties: Map<String, Boolean>,
    val stringSetProperties: Map<String, Array<String>>
) {

    /**
     * Walks the maps in a fixed order: int, float, double, string, bool, then string set. Each
     * entry becomes one add call on the builder.
     */
    fun toCustomProperties(): CustomProperties = buildCustomProperties {
        intProperties.forEach { (key: String, value: Int) -> addInt(key, value) }
        floatProperties.forEach { (key: String, value: Float) -> addFloat(key, value) }
        doubleProperties.forEach { (key: String, value: Double) -> addDouble(key, value) }
        stringProperties.forEach { (key: String, value: String) -> addString(key, value) }
        boolProperties.forEach { (key: String, value: Boolean) -> addBoolean(key, value) }
        // Each array becomes a set here, so repeated strings collapse: ["a", "a", "b"] is added as
        // {"a", "b"}.
        stringSetProperties.forEach { (key: String, value: Array<String>) ->
            addStringSet(key, value.toSet())
        }
    }

    companion object {

        /**
         * Each put helper only stores into the map it is given. A repeated key overwrites the
         * earlier value, so the last put for a key wins.
         */
        @JvmStatic
        fun putInt(
            map: MutableMap<String, Int>,
            key: String,
            value: Int
        ) {
            map[key] = value
        }

        @JvmStatic
        fun putFloat(
            map: MutableMap<String, Float>,
            key: String,
            value: Float
        ) {
            map[key] = value
        }

        @JvmStatic
        fun putDouble(
            map: MutableMap<String, Double>,
            key: String,
            value: Double
        ) {
            map[key] = value
        }

        @JvmStatic
        fun putString(
            map: MutableMap<String, String>,
            key: String,
            value: String
        ) {
            map[key] = value
        }

        @JvmStatic
        fun putBoolean(
            map: MutableMap<String, Boolean>,
            key: String,
            value: Boolean
        ) {
            map[key] = value
        }

        @JvmStatic
        fun putStringSet(
            map: MutableMap<String, Array<String>>,
            key: String,
            value: Array<String>
        ) {
            map[key] = value
        }

        /**
         * Sorts each entry of customProperties.all into the map that matches its runtime type. The
         * when has no else branch, so a value of any other type is dropped.
         */
        fun from(customProperties: CustomProperties): CustomPropertiesDto {
            val intProperties: MutableMap<String, Int> = mutableMapOf()
            val floatProperties: MutableMap<String, Float> = mutableMapOf()
            val doubleProperties: MutableMap<String, Double> = mutableMapOf()
            val stringProperties: MutableMap<String, String> = mutableMapOf()
            val boolProperties: MutableMap<String, Boolean> = mutableMapOf()
            val stringSetProperties: MutableMap<String, Array<String>> = mutableMapOf()

            // Example: all = {"level": 3, "name": "x"} gives intProperties {"level"=3} and
            // stringProperties {"name"="x"}, and the other four maps stay empty.
            customProperties.all.forEach { (key, value) ->
                when (value) {
                    is Int -> {
                        intProperties[key] = value
                    }
                    is Float -> {
                        floatProperties[key] = value
                    }
                    is Double -> {
                        doubleProperties[key] = value
                    }
                    is String -> {
                        stringProperties[key] = value
                    }
                    is Boolean -> {
                        boolProperties[key] = value
                    }
                    is Set<*> -> {
                        // Any Set is treated as holding strings and is copied into a new array for
                        // the string-set map.
                        @Suppress("UNCHECKED_CAST")
                        stringSetProperties[key] = (value as Set<String>).toTypedArray()
                    }
                }
            }
            return CustomPropertiesDto(
                intProperties,
                floatProperties,
                doubleProperties,
                stringProperties,
                boolProperties,
                stringSetProperties
            )
        }
    }
}
