/*
 * Gzips request bodies when the compression toggle is on and marks them with a Content-Encoding:
 * gzip header, keeping the HTTP method. With the toggle off, no body, or an existing
 * Content-Encoding, the request passes through unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Interceptor
import okhttp3.Response

internal class RequestCompressionInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        when {
            XMediatorToggles.isRequestBodyCompressionEnabled.not() -> chain.proceed(chain.request())
            else -> {
                val request = chain.request()
                val body = request.body
                when {
                    (body != null && request.header("Content-Encoding") == null) -> {
                        val compressed = GzipRequestBody(body)
                        // The "after" value is always the -1 that GzipRequestBody reports. The
                        // "before" value can also be -1 when the original body's length is
                        // unknown.
                        XMediatorLogger.info(ApiCompressionLogCategory.TAG) {
                            "Request compressed: before ${body.contentLength()} -> after ${compressed.contentLength()}"
                        }

                        chain.proceed(
                            request
                                .newBuilder()
                                .header("Content-Encoding", "gzip")
                                .method(request.method, compressed)
                                .build(),
                        )
                    }
                    else -> chain.proceed(request)
                }
            }
        }
}
