package com.drabenex.android.xmediator.device_properties.device.software

/**
 * Appends the exception's class and message to the given prefix, e.g. "Error: IOException: closed".
 */
object ExceptionFormatter {

    /**
     * Writes into the builder passed in, so a caller's prefix stays in front; a null message shows
     * as "null".
     */
    @JvmStatic
    fun format(throwable: Throwable, builder: StringBuilder): String =
        builder.append(throwable.javaClass.simpleName).append(": ").append(throwable.message).toString()

    @JvmStatic
    fun printToString(throwable: Throwable, builder: StringBuilder): String = format(throwable, builder)
}

internal fun Exception.formatted(): String = ExceptionFormatter.format(this, StringBuilder())
