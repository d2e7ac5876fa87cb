/*
 * Orders registry entries by ascending priority, so lower numbers run first. Ties are broken so
 * that distinct interceptors sharing a priority do not compare as equal, which would make the
 * sorted set drop one of them. Equal interceptors give 0, interceptors of the same class compare
 * hash codes, and all others compare class names.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import okhttp3.Interceptor

internal class PrioritizedInterceptor(val priority: Int, val interceptor: Interceptor) :
    Comparable<PrioritizedInterceptor> {
    override fun compareTo(other: PrioritizedInterceptor): Int {
        val comparedPriority = priority.compareTo(other.priority)
        if (comparedPriority != 0) {
            return comparedPriority
        } else {
            val thisInterceptor = interceptor
            val otherInterceptor = other.interceptor
            return if (thisInterceptor == otherInterceptor) {
                0
            } else if (thisInterceptor::class.java == otherInterceptor::class.java) {
                thisInterceptor.hashCode().compareTo(otherInterceptor.hashCode())
            } else thisInterceptor::class.java.name.compareTo(otherInterceptor::class.java.name)
        }
    }
}
