package com.drabenex.xmediator.core.api

/**
 * Appends the value and the closing text to the builder and returns the message.
 */
internal object MessageFormatter {
    /**
     * A null value appends the text "null", as StringBuilder.append does.
     */
    fun format(builder: StringBuilder, value: Any?, suffix: String): String =
        builder.append(value).append(suffix).toString()
}
