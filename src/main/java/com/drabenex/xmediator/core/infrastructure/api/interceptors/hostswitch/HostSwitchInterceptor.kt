package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class HostSwitchInterceptor(
    private val networkHostStatusService: HostStatusMonitor
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()

        // The host of the current base URL, or null if it does not parse.
        val newHost = networkHostStatusService.hostService.getCurrentHost().toHttpUrlOrNull()
        // Scheme, host and port come from the current host; path and query are kept. On parse
        // failure the original request is sent unchanged.
        val newURL = newHost?.let { request.url.newBuilder().scheme(it.scheme).host(it.host).port(it.port).build() }

        newURL?.let { request = request.newBuilder().url(newURL).build() }

        // If some io exception happens, only notify and rethrow.
        return try {
            val response = chain.proceed(request)
            networkHostStatusService.onResponse(response, request.url)
            response
        } catch (error: IOException) {
            // Reports against the URL actually sent, so the monitor can tell if it targeted the
            // current host.
            networkHostStatusService.onRequestFailure(error, request.url)
            throw error
        }
    }
}
