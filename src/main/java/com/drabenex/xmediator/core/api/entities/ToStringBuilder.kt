package com.drabenex.xmediator.core.api.entities

/**
 * Appends the last value and the closing character to the builder and returns the text.
 */
internal object ToStringBuilder {
    /**
     * A null value appends "null"; the passed builder itself is changed too.
     */
    fun build(builder: StringBuilder, value: Any?, end: Char): String =
        builder.append(value).append(end).toString()
}
