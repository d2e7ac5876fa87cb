/*
 * Models a result that is either an Error carrying an L or a Success carrying an R, with helpers
 * to build, read and chain them. Map, flatMap and alsoOnSuccess act only on a Success and pass an
 * Error on with the same payload. DoOnError, mapOnError and onError act only on an Error. Fold and
 * mapOrNull handle both cases.
 */
package com.drabenex.xmediator.core.domain.core

sealed class Either<out L, out R> {

    data class Error<out L, out R>(val error: L) : Either<L, R>()
    data class Success<out L, out R>(val value: R) : Either<L, R>()
}

fun <E> E.error(): Either.Error<E, Nothing> = Either.Error(this)

val <L, R> Either<L, R>.value: R?
    get() = when (this) {
        is Either.Success -> this.value
        is Either.Error -> null
    }

val <L, R> Either<L, R>.toPair: Pair<L?, R?>
    get() = when (this) {
        is Either.Success -> Pair(null, this.value)
        is Either.Error -> Pair(this.error, null)
    }

val <L, R> Either<L, R>.isSuccess: Boolean
    get() = this is Either.Success<L, R>

fun <T> T.success(): Either.Success<Nothing, T> = Either.Success(this)

inline fun <L, R, B> Either<L, R>.map(f: (R) -> B): Either<L, B> =
    when (this) {
        is Either.Error -> this.error.error()
        is Either.Success -> f(this.value).success()
    }

/**
 * F gets null for an Error, so an Error cannot be told apart from a Success that holds null.
 */
fun <L, R, B> Either<L, R>.mapOrNull(f: (R?) -> B?): B? = when (this) {
    is Either.Error -> f(null)
    is Either.Success -> f(this.value)
}

inline fun <L, R, B> Either<L, R>.flatMap(f: (R) -> Either<L, B>): Either<L, B> =
    when (this) {
        is Either.Error -> this.error.error()
        is Either.Success -> f(this.value)
    }

/**
 * Runs a check on the value: an Error from the check replaces the result, while a Success from it
 * keeps the original value.
 */
inline fun <L, R> Either<L, R>.alsoOnSuccess(f: (R) -> Either<L, Unit>): Either<L, R> =
    when (this) {
        is Either.Error -> this.error.error()
        is Either.Success -> when (val either = f(this.value)) {
            is Either.Error -> either.error.error()
            is Either.Success -> this.value.success()
        }
    }

/**
 * The result is always an Error: the one returned by f if f fails, otherwise the original error.
 */
inline fun <L, R> Either<L, R>.doOnError(f: () -> Either<L, Unit>): Either<L, R> =
    when (this) {
        is Either.Error -> when (val either = f()) {
            is Either.Error -> either.error.error()
            is Either.Success -> this.error.error()
        }

        is Either.Success -> this.value.success()
    }

/**
 * Lets f recover to a Success or change the error type; a Success passes through unchanged.
 */
inline fun <L, R, T> Either<L, R>.mapOnError(f: (l: L) -> Either<T, R>): Either<T, R> =
    when (this) {
        is Either.Error -> f(this.error)
        is Either.Success -> this.value.success()
    }

/**
 * These top-level builders would have the same JVM signature as the error and success extension
 * functions, so they are given distinct JVM names.
 */
@JvmName("errorOf")
fun <E> error(error: E): Either<E, Nothing> = Either.Error(error)

@JvmName("successOf")
fun <T> success(value: T): Either<Nothing, T> = Either.Success(value)

inline fun <L, R, T> Either<L, R>.fold(onSuccess: (R) -> T, onError: (L) -> T): T =
    when (this) {
        is Either.Error -> onError(this.error)
        is Either.Success -> onSuccess(this.value)
    }

/**
 * Runs f on an Error only, as a side effect; the result is returned unchanged.
 */
inline fun <L, R> Either<L, R>.onError(f: (L) -> Unit): Either<L, R> {
    if (this is Either.Error) f(this.error)
    return this
}
