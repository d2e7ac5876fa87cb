/*
 * Holds the bulk endpoint and token, and checks the endpoint by splitting it into scheme and host
 * for OkHttp's URL builder.
 */
package com.drabenex.xmediator.core.utils.logging.config

import okhttp3.HttpUrl

internal class ServerConfiguration(bulkEndpoint: String, val token: String) {
    val endpoint: String = bulkEndpoint

    /**
     * Port and path are stripped before building, so only the scheme and host are checked, and any
     * exception from the builder yields false.
     */
    val isValidUrl: Boolean get() = runCatching {
        HttpUrl.Builder()
            .scheme(endpoint.substringBefore("://"))
            .host(endpoint.substringAfter("://").substringBefore("/").substringBefore(":"))
            .build()
    }.isSuccess
}
