/*
 * Checks XMediatorLogger's remote path end to end on the shared AdBackend. A line logged before
 * startWith is kept and later replayed. After the logger starts with the loggers section of a real
 * xmediator/init reply, lines at or above the remote level are posted to logs/bulk with the
 * reply's token, and lines below it are not. The once-per-process initialized flag is reset by
 * reflection so this test can start the logger itself.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.infrastructure.dto.LoggingConfigDto
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteLoggingTest {
    // The logger stays started with this backend's remote logger: the shared one outlives the test.
    private val backend = AdBackend.shared()

    @Test
    fun `logs written before start are replayed and posted to the reply's remote logger`() = runBlocking {
        // XMediatorLogger starts once per process; the sandbox may have started it already.
        (XMediatorLogger::class.java.getDeclaredField("initialized").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        XMediatorLogger.clear()
        // Baseline count, so only posts made after this point are read.
        val before = backend.requests("logs/bulk").size
        XMediatorLogger.info(Category("INIT")) { "before start" }

        val reply = OkHttpClient().newCall(
            Request.Builder().url(backend.baseUrl() + "xmediator/init")
                .post("""{"app":{"app_key":"demoorg-demoapp-android"}}""".toRequestBody("application/json".toMediaType()))
                .build()
        ).execute().body!!.string()
        val loggers = Gson().fromJson(JsonParser.parseString(reply).asJsonObject.get("loggers"), LoggingConfigDto::class.java)
        XMediatorLogger.startWith(test = false, verbose = false, loggers.toDomain())
        // Below the level the reply sets for remote logging, so the last assertion expects it
        // never to be posted.
        XMediatorLogger.debug(Category("INIT")) { "below the remote level" }
        XMediatorLogger.warning(Category("BANNER")) { "after start" }

        // Each started logger posts every 5 s, and earlier tests may have started some too.
        var lines = emptyList<String>()
        // Each round waits up to 15 s for one more post and re-reads every post since the
        // baseline. It stops once both expected lines have been seen, after at most 10 posts.
        for (posts in 1..10) {
            lines = backend.awaitRequests("logs/bulk", before + posts, 15_000).drop(before).flatMap { it.text.lines() }
            if (lines.any { it.endsWith("[BANNER] after start") } && lines.any { it.endsWith("[INIT] before start") }) break
        }
        // Every post to logs/bulk, including any from loggers started by other tests, must carry
        // the reply's token.
        assertTrue(backend.requests("logs/bulk").all { it.header("Authorization") == "standin-log-token" })
        // The replayed line keeps its INFO level and an ISO-style UTC timestamp, as the regex
        // requires.
        assertTrue(lines.toString(), lines.any { it.matches(Regex("""\d{4}-\d\d-\d\dT[\d:.]+Z INFO \[INIT] before start""")) })
        assertTrue(lines.toString(), lines.any { it.endsWith("WARN [BANNER] after start") })
        assertTrue(lines.none { it.contains("below the remote level") })
    }
}
