package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stands in for HostSwitchInterceptor while host switching is off: requests go to the base URL.
 */
class NoOpHostSwitchInterceptor : Interceptor {
    /**
     * Passes the request on unchanged, so its URL keeps the host it was built with.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
