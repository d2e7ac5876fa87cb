package com.drabenex.example

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.utils.HostSupplier
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager
import com.ironsource.mediationsdk.logger.b
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The example screen on ironSource's placements: the stand-in backend names IronSource as a
 * server-bidding partner; itt-is and ban-is fill with a won bid (bidding loaders), rew-is with a
 * demand-only instance.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostIronSource {

    @Test
    fun start() {
        val backend = AdBackend.shared()
        HostSupplier.host = backend.baseUrl()
        println("Stand-in ad backend at ${backend.baseUrl()}")
        showPlacements("ironSource", "itt-is", "rew-is", "ban-is")
        // Read from itt-is's first waterfall request, which showPlacements has caused by then.
        val prebids = backend.requests("xmediator/waterfall").first { it.header("x3m-placement-id") == "itt-is" }.json()["prebids"]
        println("itt-is waterfall request: prebids $prebids")
    }
}

/**
 * The same pattern as ExampleHostAds's own, which is private to that class; showPlacements uses
 * this one.
 */
private val AD_DONE = Regex("dismissed|failed to")

/**
 * Opens the example screen on these placements, waits for the networks' results, then shows the
 * interstitial and the rewarded ad and waits for the banner's impression. What the SDK tells the
 * stand-in ironSource/LevelPlay SDK is printed too.
 */
internal fun showPlacements(sdk: String, interstitial: String, rewarded: String, banner: String): ExampleActivity {
    IronSourceLoggerManager.getLogger().addLogger(b({ _, message, _ -> println("$sdk SDK <- $message") }, 0))
    // The process in the foreground, as the app's startup provider would put it.
    (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    // The extras take the place of the activity's own placements.
    val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
        .putExtra("interstitial", interstitial).putExtra("rewarded", rewarded).putExtra("banner", banner)
    val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
    // Each check clicks again and gives the looper 500 ms, so the SDK is asked until its reply
    // carries the networks' results.
    MainLooper.runUntil {
        activity.networksButton.performClick()
        MainLooper.runFor(500)
        activity.lines.any { it.startsWith("MediationResult") }
    }
    activity.interstitialButton.performClick()
    // The placement is part of the prefix, so a line from another placement of the same format
    // does not end the wait.
    MainLooper.runUntil { activity.lines.any { it.startsWith("Interstitial $interstitial") && it.contains(AD_DONE) } }
    activity.rewardedButton.performClick()
    MainLooper.runUntil { activity.lines.any { it.startsWith("Rewarded $rewarded") && it.contains(AD_DONE) } }
    activity.bannerButton.performClick()
    MainLooper.runUntil { activity.lines.any { it.startsWith("Banner $banner impression") } }
    return activity
}
