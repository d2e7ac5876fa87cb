/*
 * Shared helpers for the debugging suite tests. initialize starts the SDK against the shared
 * AdBackend at most once per JVM, and the extension functions read views of the screens under
 * test. initialize builds and returns a fresh resumed activity on every call, but it calls
 * startWith only while DependencyContainer is not initialized. That makes the first caller's
 * activity the one the SDK was started with.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The SDK started once per test class (each runs in its own JVM) against the shared stand-in backend (its init reply turns the suite on).
 */
internal object SuiteTestSdk {
    const val APP_KEY = "demoorg-demoapp-android"
    val backend: AdBackend = AdBackend.shared()

    fun initialize(): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (!DependencyContainer.isInitialized()) {
            // The host is set before startWith so the SDK's requests go to the backend.
            HostSupplier.host = backend.baseUrl()
            var result: InitResult? = null
            XMediatorAds.startWith(host, APP_KEY) { result = it }
            // Pumps the main looper until startWith's callback has delivered an InitResult,
            // whatever its outcome.
            MainLooper.runUntil { result != null }
        }
        return host
    }

    /** The next activity started from the application, created and resumed. */
    fun <T : Activity> nextActivity(type: Class<T>): T {
        // nextStartedActivity removes the intent from the queue. If no activity was started,
        // assigning the null to the non-null Intent throws.
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // On a mismatch the failure message names the component that was actually started.
        check(intent.component?.className == type.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both give false.
     */
    fun Activity.isShown(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Collects the text of every TextView under this group depth-first in child order, and views
     * of any other kind add nothing.
     */
    fun ViewGroup.texts(): List<String> =
        (0 until childCount).map { getChildAt(it) }.flatMap { child ->
            when (child) {
                is TextView -> listOf(child.text.toString())
                is ViewGroup -> child.texts()
                else -> emptyList()
            }
        }
}
