/*
 * Buffers log lines in an actor coroutine: Line commands sent on channel append to a private
 * buffer, and flush hands back what was buffered. Commands run one at a time in send order, so the
 * buffer needs no lock.
 */
package com.drabenex.xmediator.core.domain.papertrail

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

// Actor implementation using SendChannel
class PaperTrailActor(scope: CoroutineScope) {
    // Command sealed class
    sealed class Command
    class Line(val message: String) : Command()
    class Flush(val completable: CompletableDeferred<List<String>>) : Command()

    val channel: SendChannel<Command> = scope.actor<Command> {
        val buffer = ArrayList<String>()
        for (command in channel) {
            when (command) {
                is Line -> buffer.add(command.message)
                is Flush -> {
                    // Completes with a copy, so clearing the buffer next leaves the returned list
                    // intact.
                    command.completable.complete(buffer.toMutableList())
                    buffer.clear()
                }
            }
        }
    }

    // Returns the lines buffered so far; the actor clears its buffer afterwards.
    suspend fun flush(): List<String> {
        val completable = CompletableDeferred<List<String>>()
        channel.send(Flush(completable))
        return completable.await()
    }
}
