package com.drabenex.example

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The program's start: the stand-in ad backend on 127.0.0.1, the SDK pointed at it, and the example
 * screen opened as Android would open it.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostAds {

    @Test
    fun start() {
        val backend = AdBackend.shared()
        HostSupplier.host = backend.baseUrl()
        println("Stand-in ad backend at ${backend.baseUrl()}")
        // Stands for a previous session's reply: the toggle-gated services are chosen before this one's.
        XMediatorToggles.setInternalToggles(backend.config().getAsJsonObject("init").getAsJsonArray("toggles").map { it.asString }.toSet())

        // In an app the process lifecycle follows its activities (the manifest's startup provider);
        // Robolectric does not start it, so the host puts the process in the foreground.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        runMainLooperUntil { activity.lines.any { it.startsWith("XMediatorAds.startWith") } }
        // The replay carries the networks' results once they have all answered: ask until it does.
        for (attempt in 1..30) {
            if (activity.lines.any { it.startsWith("MediationResult") }) break
            activity.networksButton.performClick()
            runMainLooperFor(500)
        }
        runMainLooperUntil { activity.lines.any { it.startsWith("MediationResult") } }
        activity.interstitialButton.performClick()
        runMainLooperUntil { activity.lines.any { it.startsWith("Interstitial") && it.contains(AD_DONE) } }
        val ittMain = backend.requests("xmediator/waterfall").first { it.header("x3m-placement-id") == "itt-main" }.json()
        println("itt-main waterfall request: user_properties ${ittMain["user_properties"]}, consent ${ittMain["consent"]}")
        activity.rewardedButton.performClick()
        runMainLooperUntil { activity.lines.any { it.startsWith("Rewarded") && it.contains(AD_DONE) } }
        // The init reply's ar block has the SDK keep itt-cached's ads ready from the start: its
        // load asks the backend for no waterfall, and the ad it shows is replaced by a new one.
        fun cachedWaterfalls() = backend.requests("xmediator/waterfall").count { it.header("x3m-placement-id") == "itt-cached" }
        runMainLooperUntil { cachedWaterfalls() >= 2 }
        val preloaded = cachedWaterfalls()
        activity.cachedInterstitialButton.performClick()
        runMainLooperUntil { activity.lines.any { it.startsWith("Interstitial itt-cached") && it.contains(AD_DONE) } }
        runMainLooperUntil { cachedWaterfalls() > preloaded }
        println("itt-cached waterfalls: $preloaded before its load (preloaded after init), ${cachedWaterfalls()} after its show (the refill)")
        activity.bannerButton.performClick()
        runMainLooperUntil { activity.lines.any { it.startsWith("Banner ban-main impression") } }
        activity.purchaseButton.performClick()
        runMainLooperUntil { backend.requests("xmediator/purchase").isNotEmpty() }
        // Ad events go out in batches (the reply's events_config), the SDK's logs every 5 s.
        runMainLooperUntil { backend.requests("xmediator/events").isNotEmpty() && backend.requests("logs/bulk").isNotEmpty() }

        // What each ad request carries of the stats: lifetime (lts), the session's ad cache (sns),
        // per timeframe from earlier sessions (tfs) and the placement's (stats).
        val lastWaterfall = backend.requests("xmediator/waterfall").last().json()
        listOf("lts", "sns", "tfs", "stats").forEach { println("last waterfall request $it: ${lastWaterfall[it]}") }
        backend.requests().forEach { println("backend got: ${it.method} /${it.path}") }
    }

    private companion object {
        /** The last line an ad prints: dismissed, or why it did not load or show. */
        val AD_DONE = Regex("dismissed|failed to")
    }

    private fun runMainLooperUntil(timeoutMillis: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done() && System.currentTimeMillis() < end) runMainLooperFor(20)
        assertTrue("timed out", done())
    }

    private fun runMainLooperFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        // The main looper's clock only moves when told to: move it with real time.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
