/*
 * Checks PacingInterceptor against the shared AdBackend. Once the itt-main placement's config
 * carries a pacing value, the first waterfall request for it reaches the backend with a 200. The
 * second is answered by the interceptor with 801, and the backend's request count rises by only
 * one. The config change is undone in finally because other tests use the same backend.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.infrastructure.api.networking.Sleeper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test

class PacingInterceptorTest {

    @Test
    fun `after the server paces a placement its next waterfall request is answered here, not sent`() {
        val backend = AdBackend.shared()
        val placement = backend.config().getAsJsonArray("placements")
            .map { it.asJsonObject }
            .first { it["id"].asString == "itt-main" }
        // This change is made on the shared config object, so it must be removed in finally
        // whatever the outcome.
        placement.addProperty("pacing", "60000")
        try {
            // A Sleeper with an empty body makes any wait the interceptor asks for return at once.
            val client = OkHttpClient.Builder().addInterceptor(PacingInterceptor(sleepMillis = Sleeper { })).build()
            val waterfall = Request.Builder()
                .url(backend.baseUrl() + "xmediator/waterfall")
                .header("x3m-placement-id", "itt-main")
                .header("x3m-adtype", "interstitial")
                .post("""{"app":{"app_key":"demoorg-demoapp-android"}}""".toRequestBody("application/json".toMediaType()))
                .build()
            // Counts are compared with this baseline because the shared backend also keeps
            // requests made by earlier tests.
            val before = backend.requests("xmediator/waterfall").size

            assertEquals(200, client.newCall(waterfall).execute().code)
            // The second call comes back with 801, and the count check below shows it was never
            // sent.
            assertEquals(801, client.newCall(waterfall).execute().code)
            assertEquals(before + 1, backend.requests("xmediator/waterfall").size)
        } finally {
            placement.remove("pacing")
        }
    }
}
