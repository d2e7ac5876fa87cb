/*
 * Acts as a single OkHttp interceptor that runs a changeable set of registered interceptors in
 * priority order. Registrations live in a concurrent sorted set. Each call takes a snapshot of
 * that set and walks it through OrderedChain, whose proceed hands the request to the next
 * registered interceptor and, after the last one, to the real chain.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import java.util.SortedSet
import java.util.concurrent.ConcurrentSkipListSet
import kotlin.reflect.KClass
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

object InterceptorRegistry : Interceptor {
    private val interceptors: ConcurrentSkipListSet<PrioritizedInterceptor> =
        ConcurrentSkipListSet()

    fun register(interceptor: Interceptor) {
        val priority = InterceptorPriority.priorityOf(interceptor::class)
        interceptors.add(PrioritizedInterceptor(priority, interceptor))
    }

    fun remove(clazz: KClass<out Interceptor>) {
        // Matches the exact runtime class, so subclasses of clazz stay registered.
        interceptors.removeAll { matchesClass(clazz, it) }
    }

    private fun matchesClass(
        clazz: KClass<out Interceptor>,
        interceptor: PrioritizedInterceptor,
    ) = interceptor.interceptor::class == clazz

    override fun intercept(chain: Interceptor.Chain): Response {
        // Copying the set means that registrations or removals made during this call do not affect
        // it.
        val orderedChain = OrderedChain(chain, interceptors.toSortedSet())
        return orderedChain.proceed(chain.request())
    }

    private class OrderedChain(
        private val chain: Interceptor.Chain,
        private val sorted: SortedSet<PrioritizedInterceptor>,
    ) : Interceptor.Chain by chain {
        /**
         * Starts at -1 so the first proceed runs element 0. With an empty set, that first call
         * goes straight to the real chain.
         */
        private var index = -1
        private var currentRequest = chain.request()

        override fun request() = currentRequest

        override fun proceed(request: Request): Response {
            index++
            return if (index >= sorted.size) {
                chain.proceed(request)
            } else {
                currentRequest = request
                val interceptor = sorted.elementAt(index).interceptor
                interceptor.intercept(this)
            }
        }
    }
}
