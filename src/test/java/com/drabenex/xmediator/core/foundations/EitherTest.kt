/*
 * Checks the Either result type and its helper functions. success and error build values, fold
 * picks a branch, onError runs a side effect only on an error, and map and flatMap pass an error
 * through. The local parse helper yields both kinds of result from a string, so each test compares
 * against expected Success or Error values.
 */
package com.drabenex.xmediator.core.foundations

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.fold
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.onError
import com.drabenex.xmediator.core.domain.core.success
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EitherTest {
    /**
     * "4" is accepted by toIntOrNull and becomes Success(4). "x" gives null, so the elvis branch
     * builds Error("not a number: x"). By Kotlin's rules the explicit import of error wins over
     * the standard library function of that name, which would throw.
     */
    private fun parse(text: String): Either<String, Int> =
        text.toIntOrNull()?.let { success(it) } ?: error("not a number: $text")

    @Test
    fun `function forms build a result instead of throwing`() {
        // These assertions pass only if Success and Error compare by their contents, since each
        // side is a separate instance.
        assertEquals(Either.Success<String, Int>(4), parse("4"))
        assertEquals(Either.Error<String, Int>("not a number: x"), parse("x"))
    }

    @Test
    fun `fold takes the branch of the result and allows an early return`() {
        fun twice(text: String): Int {
            // The return -1 inside the onError lambda returns from twice itself, so "x" gives -1
            // before the doubling is reached. "4" yields 4 through onSuccess, and twice returns 8.
            val value = parse(text).fold(onSuccess = { it }, onError = { return -1 })
            return value * 2
        }
        assertEquals(8, twice("4"))
        assertEquals(-1, twice("x"))
    }

    @Test
    fun `onError runs only for an error and keeps the result`() {
        val seen = mutableListOf<String>()
        // onError hands back the result it was called on. "1" never runs the lambda, so seen ends
        // up holding only the message for "y".
        val ok = parse("1").onError { seen += it }
        val failed = parse("y").onError { seen += it }
        assertEquals(listOf("not a number: y"), seen)
        assertEquals(Either.Success<String, Int>(1), ok)
        assertTrue(failed is Either.Error)
    }

    @Test
    fun `an error passes through map and flatMap untouched`() {
        // "z" is an Error, so the +1 and the nested parse never run and the original message comes
        // out unchanged. For "2" the map gives 3.
        val result = parse("z").map { it + 1 }.flatMap { parse("$it") }
        assertEquals(Either.Error<String, Int>("not a number: z"), result)
        assertEquals(Either.Success<String, Int>(3), parse("2").map { it + 1 })
    }
}
