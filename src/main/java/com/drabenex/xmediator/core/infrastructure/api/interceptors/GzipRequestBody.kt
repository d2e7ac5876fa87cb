package com.drabenex.xmediator.core.infrastructure.api.interceptors

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

internal class GzipRequestBody(private val delegate: RequestBody) : RequestBody() {
    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = -1L // We must use -1 as we don't know what it will be after compression

    override fun writeTo(sink: BufferedSink) {
        val gzipSink: BufferedSink = GzipSink(sink).buffer()
        delegate.writeTo(gzipSink)
        // Closing writes the gzip trailer; without it the compressed body is incomplete.
        gzipSink.close()
    }
}
