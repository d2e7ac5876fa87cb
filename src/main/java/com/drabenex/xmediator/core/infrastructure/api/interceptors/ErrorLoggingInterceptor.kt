/*
 * Passes successful responses through untouched. For any other status it reads the error body,
 * logs the body's top-level JSON fields at info level under the API request category, and returns
 * a rebuilt response that still carries that body. Any exception thrown while logging is caught,
 * so it cannot replace the response.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.json.JSONObject

internal object ErrorLoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) {
            return response
        }

        val statusCode = response.code
        val originalBody = response.body
        // string() consumes the body stream, so the response below is rebuilt with a fresh body
        // made from the same text, keeping the original content type.
        val rawBody = response.body?.string()
        val newResponseBuilder = response.newBuilder()
        if (originalBody != null && rawBody != null) {
            val newResponseBody = rawBody.toByteArray(Charsets.UTF_8).toResponseBody(originalBody.contentType())
            newResponseBuilder.body(newResponseBody)
        }
        val newResponse = newResponseBuilder.build()
        try {
            logErrorBody(statusCode, rawBody)
        } catch (e: Exception) {
        }
        // Closed only after its text has been copied; the returned response no longer reads from
        // it.
        originalBody?.close()
        return newResponse
    }

    private fun logErrorBody(statusCode: Int, errorBody: String?) {
        errorBody?.let {
            var logMessage = "no data"
            try {
                val message = StringBuilder()
                // A body such as {"code":5} becomes "Error: [code=5,]". A body that is not a JSON
                // object leaves the text "no data".
                val jsonObject = JSONObject(errorBody)
                message.append("Error: [")
                jsonObject.keys().forEach {
                    message.append("$it=${jsonObject.get(it)}")
                    message.append(",")
                }
                message.append("]")
                logMessage = message.toString()
            } catch (e: JSONException) {
            }
            XMediatorLogger.info(Category.apiRequest) { describeError(statusCode, logMessage) }
        }
    }

    private fun describeError(statusCode: Int, details: String): String {
        return "Request failed: code=$statusCode, $details"
    }
}
