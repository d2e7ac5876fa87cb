/*
 * Logs the app process moving between foreground and background under the APP-LIFECYCLE category.
 * It does this by adding an observer to the process-wide lifecycle once subscribeToLifecycleEvents
 * is called.
 */
package com.drabenex.xmediator.core.utils.logging

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppLifecycleLogger {

    private val category: Category = Category("APP-LIFECYCLE")

    /**
     * Private extension so the observer can write Category.AppLifecycle like the predefined
     * categories, while returning this instance's category.
     */
    private val Category.Companion.AppLifecycle: Category
        get() = category

    suspend fun subscribeToLifecycleEvents() =
        withContext(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        }

    private val lifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            XMediatorLogger.info(Category.AppLifecycle) { "App sent to background" }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            XMediatorLogger.info(Category.AppLifecycle) { "App is now in foreground" }
        }
    }
}
