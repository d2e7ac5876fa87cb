package com.drabenex.example

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
        MainLooper.runUntil { activity.lines.any { it.startsWith("XMediatorAds.startWith") } }
        // The replay carries the networks' results once they have all answered: ask until it does.
        for (attempt in 1..30) {
            if (activity.lines.any { it.startsWith("MediationResult") }) break
            activity.networksButton.performClick()
            MainLooper.runFor(500)
        }
        // Waits on if 30 asks were not enough.
        MainLooper.runUntil { activity.lines.any { it.startsWith("MediationResult") } }
        activity.interstitialButton.performClick()
        MainLooper.runUntil { activity.lines.any { it.startsWith("Interstitial") && it.contains(AD_DONE) } }
        // first() throws if itt-main never asked for a waterfall.
        val ittMain = backend.requests("xmediator/waterfall").first { it.header("x3m-placement-id") == "itt-main" }.json()
        println("itt-main waterfall request: user_properties ${ittMain["user_properties"]}, consent ${ittMain["consent"]}")
        activity.rewardedButton.performClick()
        MainLooper.runUntil { activity.lines.any { it.startsWith("Rewarded") && it.contains(AD_DONE) } }
        // The init reply's ar block has the SDK keep itt-cached's ads ready from the start: its
        // load asks the backend for no waterfall, and the ad it shows is replaced by a new one.
        fun cachedWaterfalls() = backend.requests("xmediator/waterfall").count { it.header("x3m-placement-id") == "itt-cached" }
        MainLooper.runUntil { cachedWaterfalls() >= 2 }
        // Counted before the click. A count above this after the show is the refill, not the load.
        val preloaded = cachedWaterfalls()
        activity.cachedInterstitialButton.performClick()
        MainLooper.runUntil { activity.lines.any { it.startsWith("Interstitial itt-cached") && it.contains(AD_DONE) } }
        MainLooper.runUntil { cachedWaterfalls() > preloaded }
        println("itt-cached waterfalls: $preloaded before its load (preloaded after init), ${cachedWaterfalls()} after its show (the refill)")
        activity.bannerButton.performClick()
        MainLooper.runUntil { activity.lines.any { it.startsWith("Banner ban-main impression") } }
        activity.purchaseButton.performClick()
        MainLooper.runUntil { backend.requests("xmediator/purchase").isNotEmpty() }
        // Ad events go out in batches (the reply's events_config), the SDK's logs every 5 s.
        MainLooper.runUntil { backend.requests("xmediator/events").isNotEmpty() && backend.requests("logs/bulk").isNotEmpty() }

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
}
