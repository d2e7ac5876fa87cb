package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostSwitchInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.NoOpHostSwitchInterceptor
import kotlin.reflect.KClass
import okhttp3.Interceptor

/**
 * Order in which InterceptorRegistry runs its interceptors, lowest first: the host is chosen before
 * pacing may answer locally, the headers are set before the body is compressed, and errors are
 * logged closest to the network.
 */
internal object InterceptorPriority {
    private val order = listOf(
        HostSwitchInterceptor::class,
        NoOpHostSwitchInterceptor::class,
        PacingInterceptor::class,
        HeadersInterceptor::class,
        SettingsHeaderInterceptor::class,
        RequestCompressionInterceptor::class,
        ErrorLoggingInterceptor::class,
    )

    /**
     * An interceptor not in the list gets order.size and so runs after every listed one:
     * ErrorLoggingInterceptor gets 6, any other 7.
     */
    fun priorityOf(interceptor: KClass<out Interceptor>): Int =
        order.indexOf(interceptor).let { if (it < 0) order.size else it }
}
