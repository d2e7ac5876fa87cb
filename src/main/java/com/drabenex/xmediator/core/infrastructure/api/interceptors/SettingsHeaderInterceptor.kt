package com.drabenex.xmediator.core.infrastructure.api.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that adds the status of the settings as the x3m-settings header.
 */
class SettingsHeaderInterceptor(private val settingsOk: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder().apply {
            // addHeader appends, so a request already carrying x3m-settings ends up with both
            // values.
            addHeader("x3m-settings", if (settingsOk) "ok" else  "error")
        }
        return chain.proceed(requestBuilder.build())
    }

}
