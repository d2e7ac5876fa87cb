/*
 * Shared helpers for throwable log text, derived properties on a waterfall result, and an Either
 * wrapper for suspending requests. It also holds exception-catching call wrappers plus timing,
 * casting and enum lookup shortcuts. Caught failures are logged as a warning or error plus a debug
 * stack trace.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Duration2
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultInformation2
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.net.SocketTimeoutException
import java.util.UUID

fun Throwable.errorMessage(): String = "Error: ${this.message}"
fun Throwable.stackTraceMessage(): String =
    "Stacktrace: " + this.stackTrace.joinToString("\n")

val Category.Companion.apiRequest get() = apiRequestTag

/**
 * Falls back to 50 when the ad configuration gives no impression timeout.
 */
internal val ResultInformation2.impressionTimeout: Long
    get() = adConfiguration.impressionTimeout ?: 50

/**
 * Taken from the first instance that is an AdapterInfo, and null when there is none or it has no
 * information.
 */
internal val ResultInformation2.networkName: String?
    get() = instances.filterIsInstance<AdapterLoadResult2.AdapterInfo>()
        .firstOrNull()?.information?.name

internal val ResultInformation2.subNetworkName: String?
    get() = instances.filterIsInstance<AdapterLoadResult2.AdapterInfo>()
        .firstOrNull()?.subNetwork

private val apiRequestTag = Category("API-REQUEST")

/**
 * Any throwable from the request becomes an error. A socket timeout maps to SocketTimeout, and
 * anything else maps to Unexpected carrying the message or an empty string.
 */
internal suspend fun <T> handleRequest(retrofitRequest: suspend () -> T): Either<HttpError, T> {
    val result: Either<HttpError, T>
    try {
        result = retrofitRequest().success()
    } catch (e: Throwable) {
        XMediatorLogger.error(Category.apiRequest) { e.errorMessage() }
        XMediatorLogger.debug(Category.apiRequest) { e.stackTraceMessage() }
        return when (e) {
            is SocketTimeoutException -> error(HttpError.SocketTimeout)
            else -> error(HttpError.Unexpected(e.message.orEmpty()))
        }
    }
    return result
}

// On failure the result is Unit, not null.
fun <T> safeCall(
    error: (Throwable) -> Unit = {},
    func: () -> T
): Any? {
    return try {
        func()
    } catch (e: Throwable) {
        error(e)
        XMediatorLogger.warning { e.errorMessage() }
        XMediatorLogger.debug { e.stackTraceMessage() }
        Unit
    }
}

/**
 * Returns default instead of throwing; unlike the other overload it takes no error callback.
 */
fun <T> safeCall(default: T, func: () -> T): T {
    return try {
        func()
    } catch (e: Throwable) {
        XMediatorLogger.warning { e.errorMessage() }
        XMediatorLogger.debug { e.stackTraceMessage() }
        default
    }
}

/**
 * Keeps the text after the last hyphen, which is the final group of twelve hex digits in the
 * standard UUID form.
 */
fun UUID.short() = this.toString().split("-").last()

inline fun <T> measureTimeAndReturn(
    timeProvider: TimeProvider2,
    block: () -> T
): Pair<Duration2, T> {
    val start = timeProvider.now()
    val result = block()
    val end = timeProvider.now()
    // The duration is end minus start from the same provider, so the span covers only block.
    return Duration2.of(end - start) to result
}

inline fun <reified T> Any.asTypeOrNull(): T? = this as? T

inline fun <reified T> Any.asTypeOrDefault(default: T): T = this as? T ?: default

/**
 * Finds the first enum constant whose selector result equals value, for example a property
 * reference applied to each constant, and returns null if none match.
 */
inline fun <reified T : Enum<T>, V> ((T) -> V).find(value: V): T? =
    enumValues<T>().firstOrNull { this(it) == value }
