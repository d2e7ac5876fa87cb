package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/**
 * Ends a toString: appends the last Int field and the closing character.
 */
internal object IntAppender {
    /**
     * JvmStatic lets Java call it without INSTANCE, e.g. appendAndClose(sb, 3, ')') appends "3)".
     */
    @JvmStatic
    fun appendAndClose(builder: StringBuilder, value: Int, close: Char): String =
        builder.append(value).append(close).toString()
}
