package com.drabenex.xmediator.core.api.entities

/**
 * The key-value pair representing the matching [String] keys with their [Any] values.
 */

class CustomProperties(private val properties: Map<String, Any> = mapOf()) {

    /**
     * Equality is by map contents only; a subclass instance never equals a base instance because
     * of the javaClass check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CustomProperties

        if (properties != other.properties) return false

        return true
    }

    override fun hashCode(): Int {
        return properties.hashCode()
    }

    override fun toString(): String {
        return "CustomProperties[$properties]"
    }

    /**
     * The class to create the [CustomProperties] entity.
     *
     */
    class Builder() {

        private val properties: MutableMap<String, Any> = mutableMapOf()

        /**
         * Copies entries one by one so later builder edits do not change the source map.
         */
        internal constructor(properties: Map<String, Any>) : this() {
            properties.forEach {
                this.properties[it.key] = it.value
            }
        }

        /**
         * Add the property.
         *
         * @param key The unique key for the custom data.
         * @param value The value for the custom data.
         */
        fun addInt(key: String, value: Int): Builder {
            // A later add with the same key replaces the earlier value, whatever its type.
            properties[key] = value
            return this
        }

        /**
         * Add the property.
         *
         * @param key The unique key for the custom data.
         * @param value The value for the custom data.
         */
        fun addLong(key: String, value: Long): Builder {
            properties[key] = value
            return this
        }

        /**
         * Add the property.
         *
         * @param key The unique key for the custom data.
         * @param value The value for the custom data.
         */
        @Deprecated(
            message = "Use addDouble(key:value:) instead. Float values added will be converted to Double.",
            replaceWith = ReplaceWith("addDouble(key:value)"),
        )
        /**
         * Floats are stored as Double, so getFloat never returns them; read them back with
         * getDouble, e.g. addFloat("k", 1.5f) then getDouble("k") gives 1.5.
         */
        fun addFloat(key: String, value: Float): Builder {
            properties[key] = value.toDouble()
            return this
        }

        /**
         * Add the property.
         *
         * @param key The unique key for the custom data.
         * @param value The value for the custom data.
         */
        fun addDouble(key: String, value: Double): Builder {
            properties[key] = value
            return this
        }

        /**
         * Add the property.
         *
         * @param key The unique key for the custom data.
         * @param value The value for the custom data.
         */
        fun addStringSet(key: String, value: Set<String>): Builder {
            properties[key] = value
            return this
        }

        /**
         * Add the property.
         *
         * @param key The unique key for the custom data.
         * @param value The value for the custom data.
         */
        fun addBoolean(key: String, value: Boolean): Builder {
            properties[key] = value
            return this
        }

        /**
         * Add the property.
         *
         * @param key The unique key for the custom data.
         * @param value The value for the custom data.
         */
        fun addString(key: String, value: String): Builder {
            properties[key] = value
            return this
        }

        /**
         * Remove the property.
         *
         * @param key The unique key for the custom data.
         */
        fun remove(key: String): Builder {
            // Removing a key that is absent does nothing.
            properties.remove(key)
            return this
        }

        /**
         * Create the Custom Properties with the data.
         *
         * @return The instance with the data about the custom parameters.
         */
        fun build(): CustomProperties {
            // The builder's own mutable map is handed over, so further builder calls after build
            // may change what the built instance sees.
            return CustomProperties(properties)
        }
    }

    /**
     * Get the integer value for that particular key.
     *
     * @param key The unique key for the custom data.
     * @return The valid integer value or null if the key was not previously stored.
     */

    fun getInt(key: String): Int? {
        // Returns null both for a missing key and for a value of another type; an Int is not
        // widened to Long here.
        return (properties[key] as? Int)
    }

    /**
     * Get the long value for that particular key.
     *
     * @param key The unique key for the custom data.
     * @return The valid long value or null if the key was not previously stored.
     */
    fun getLong(key: String): Long? {
        // Only values added as Long match; a key added with addInt returns null.
        return (properties[key] as? Long)
    }

    /**
     * Get the float value for that particular key.
     *
     * @param key The unique key for the custom data.
     * @return The valid float value or null if the key was not previously stored.
     */
    fun getFloat(key: String): Float? {
        // Values from addFloat were converted to Double, so this returns null for them.
        return (properties[key] as? Float)
    }

    /**
     * Get the double value for that particular key.
     *
     * @param key The unique key for the custom data.
     * @return The valid double value or null if the key was not previously stored.
     */
    fun getDouble(key: String): Double? {
        return (properties[key] as? Double)
    }

    /**
     * Get the [Set] of [String] for that particular key.
     *
     * @param key The unique key for the custom data.
     * @return The valid string set value or null if the key was not previously stored.
     */
    fun getStringSet(key: String): Set<String>? {
        // The cast is unchecked on element type, so only the Set itself is verified.
        return (properties[key] as? Set<String>)
    }

    /**
     * Get the string value for that particular key.
     *
     * @param key The unique key for the custom data.
     * @return The valid string value or null if the key was not previously stored.
     */
    fun getString(key: String): String? {
        return (properties[key] as? String)
    }

    /**
     * Get all the custom properties.
     *
     * @return The All stored properties.
     */
    val all: Map<String, Any>
        // Returns the backing map without a copy.
        get() = properties
}

fun buildCustomProperties(block: CustomProperties.Builder.() -> Unit): CustomProperties =
    CustomProperties.Builder().apply(block).build()
