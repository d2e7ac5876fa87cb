/*
 * Batches log lines and posts them over HTTP through a Retrofit-built PapertrailApi. Callers pass
 * each line to log, which sends it into the channel of a PaperTrailActor. A background loop on an
 * IO scope created in init takes whatever the actor has collected and posts it as one plain-text
 * body. The instance owns that scope and its ticker, and nothing shown here cancels them.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.domain.papertrail.PaperTrailActor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

class PapertrailLogger(private val host: String, private val token: String) {
    private val logChannel: PaperTrailActor
    private val api: PapertrailApi

    init {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        logChannel = PaperTrailActor(scope)
        // Retrofit rejects a base URL whose path does not end in "/", so a host without one gets
        // it appended.
        api = Retrofit.Builder()
            .baseUrl(if (host.endsWith("/")) host else "$host/")
            .build()
            .create(PapertrailApi::class.java)

        // Every 5 seconds, flush the buffered lines and send them in one request
        val ticker = ticker(delayMillis = 5000)
        // The empty handler swallows any other failure; a failed send drops that batch and the loop
        // keeps posting later lines.
        scope.launch(CoroutineExceptionHandler { _, _ -> }) {
            ticker.consumeEach {
                val lines = logChannel.flush()
                if (lines.isNotEmpty()) {
                    try {
                        sendLogs(lines)
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so that cancelling the scope ends the loop
                        // instead of being swallowed by the general catch below.
                        throw e
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    private suspend fun sendLogs(lines: List<String>) {
        // Each buffered entry becomes one line of the body, so the entries a, b and c are sent as
        // "a\nb\nc".
        val text = lines.joinToString("\n")
        val requestBody = text.toRequestBody("text/plain".toMediaType())
        // The host is passed with any trailing slash removed, unlike the slash-terminated base
        // URL.
        api.postLogs(host.removeSuffix("/"), token, requestBody)
    }

    suspend fun log(message: String) {
        // The message is wrapped in a Line and held by the actor until the next flush.
        logChannel.channel.send(PaperTrailActor.Line(message))
    }

    companion object
}
