/*
 * Exposes whether the app is in the foreground or background as a Flow driven by the process
 * lifecycle. Each collection registers its own observer: resume emits Foreground, pause emits
 * Background, and the current state is emitted right after registration. Cancelling the collection
 * removes the observer, and repeated values are dropped.
 */
package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

internal class AppVisibilityState {
    private val processLifecycle = ProcessLifecycleOwner.get()

    val visibilityFlow: Flow<AppVisibilityStatus> = callbackFlow {
        val callback = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                trySendBlocking(AppVisibilityStatus.Foreground)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                trySendBlocking(AppVisibilityStatus.Background)
            }
        }
        // Adding the observer replays lifecycle events up to the current state, so onResume can
        // fire here before the initial value is sent.
        processLifecycle.lifecycle.addObserver(callback)
        // Only RESUMED counts as Foreground; a process that is started but not resumed reports
        // Background.
        val initialState =
            if (processLifecycle.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) AppVisibilityStatus.Foreground
            else AppVisibilityStatus.Background
        trySendBlocking(initialState)

        awaitClose { processLifecycle.lifecycle.removeObserver(callback) }
        // The process lifecycle takes observers on the main thread only, whatever thread collects.
    }.flowOn(Dispatchers.Main).distinctUntilChanged()
}
