/*
 * Runs each proxy call on a single-thread executor that plays Unity's thread, while the test
 * thread drives Android's main looper through MainLooper until the expected callbacks arrive.
 * setUp starts the proxy once per test, waits for the init callback and then empties the event
 * log. Every callback is written into that log as a short string. The tests then compare the order
 * of these strings and check that no callback ran on the main thread.
 */
package com.weldedor.android.xmediator.unityproxy

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.unityproxy.banner.BannerAdsProxy
import com.weldedor.android.xmediator.unityproxy.banner.UnityBannerAdsListener
import com.weldedor.android.xmediator.unityproxy.fullscreen.InterstitialAdsProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.RewardedAdsProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.UnityRewardedAdsListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/** The newer proxies called as Unity calls them: from Unity's own thread, never Android's main one. */
@RunWith(RobolectricTestRunner::class)
class XMediatorAdsProxyTest {
    /**
     * One thread means Unity-side calls run one at a time in the order submitted, and never on the
     * main looper that record() checks against.
     */
    private val unityThread = Executors.newSingleThreadExecutor()
    /**
     * Callbacks add to this list from other threads while the test thread reads and iterates it,
     * so a copy-on-write list is used.
     */
    private val events = CopyOnWriteArrayList<String>()
    private lateinit var activity: Activity
    /**
     * Set from the init callback; setUp polls it with runUntil because init finishes only after
     * the main looper has run.
     */
    private var initResult: InitResultDto? = null

    @Before
    fun setUp() {
        HostSupplier.host = AdBackend.shared().baseUrl()
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // unity() returns as soon as startWith returns; the init result arrives later and is
        // awaited below.
        unity {
            XMediatorAdsProxy.startWith(activity, "2022.3", "demoorg-demoapp-android", InitSettingsDto(true, false, null, null, null, null), object : UnityInitCallback {
                override fun onInitCompleted(initResult: InitResultDto) {
                    record("init")
                    this@XMediatorAdsProxyTest.initResult = initResult
                }
            })
        }
        MainLooper.runUntil { initResult != null }
        // Drops the "init" entry so each test's expected lists start with that test's own first
        // event.
        events.clear()
    }

    /**
     * Lets callbacks still queued by the last steps of a test run before the test ends.
     */
    @After
    fun tearDown() = MainLooper.runFor(50)

    @Test
    fun `startWith reports the init as a DTO, and the properties, consent and debugging suite go through`() {
        assertEquals(InitResultDto.RESULT_SUCCESS, initResult!!.result)
        assertNotNull(initResult!!.sessionId)
        assertNull(initResult!!.message)

        unity { XMediatorAdsProxy.setUserProperties(UserPropertiesDto("player-1", 1_700_000_000_000, null, null)) }
        // Gives the set call time on the main looper before the get below reads the properties
        // back.
        MainLooper.runFor(100)
        val properties = unity { XMediatorAdsProxy.getUserProperties() }
        assertEquals("player-1" to 1_700_000_000_000, properties.userId to properties.installDate)
        unity { XMediatorAdsProxy.setConsentInformation(ConsentInformationDto(false, true, null, null, null)) }
        // Polls rather than reading once, since the new consent is not assumed to be visible right
        // after the set call.
        MainLooper.runUntil { unity { XMediatorAdsProxy.getConsentInformation() }.doNotSell == true }
        val consent = unity { XMediatorAdsProxy.getConsentInformation() }
        assertEquals(listOf(false, true, null), listOf(consent.hasUserConsent, consent.doNotSell, consent.isChildDirected))

        unity { XMediatorAdsProxy.openDebuggerSuite(activity) }
        MainLooper.runFor(100)
        // Robolectric records the intent passed to startActivity, so the started class name can be
        // read without launching it.
        assertEquals(DebuggingSuiteActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun `interstitial proxy loads, shows from an ad space and tells Unity each step, after a show with nothing loaded fails`() {
        unity { InterstitialAdsProxy.addListener(listener) }
        // Show with nothing loaded; waiting for the first event before loading keeps failedToShow
        // ahead of loaded in the expected order.
        unity { InterstitialAdsProxy.show(activity) }
        MainLooper.runUntil { events.isNotEmpty() }
        unity { InterstitialAdsProxy.load("itt-main") }
        // "MaxPostbid" is the name of the first successful instance in the load result, as built
        // by the listener's onLoaded.
        MainLooper.runUntil { "loaded(itt-main, MaxPostbid)" in events }
        assertTrue(unity { InterstitialAdsProxy.isReady("itt-main") })

        // The ad space given here must come back in the impression data, giving
        // "impression(itt-main, MaxPostbid, menu)".
        unity { InterstitialAdsProxy.showFromAdSpace("itt-main", activity, "menu") }
        MainLooper.runUntil { "dismissed(itt-main)" in events }
        // take(6) checks the first six events in order and ignores any that come after the
        // dismissal.
        assertEquals(
            listOf("failedToShow(, ${ShowErrorDto.ERROR_NOT_REQUESTED})", "loaded(itt-main, MaxPostbid)", "showed(itt-main)", "impression(itt-main, MaxPostbid, menu)", "clicked(itt-main)", "dismissed(itt-main)"),
            events.take(6)
        )
    }

    @Test
    fun `rewarded proxy shows the ready ad from an ad space and tells the reward before the dismissal`() {
        unity { RewardedAdsProxy.addListener(listener) }
        unity { RewardedAdsProxy.load("rew-main") }
        MainLooper.runUntil { events.any { it.startsWith("loaded(rew-main") } }
        // Called without a placement id, unlike the interstitial check, and is expected to be true
        // once rew-main has loaded.
        assertTrue(unity { RewardedAdsProxy.isReady() })

        unity { RewardedAdsProxy.showFromAdSpace(activity, "shop") }
        MainLooper.runUntil { "dismissed(rew-main)" in events }
        // Matches on prefix and suffix only, so the network name is not pinned for the rewarded
        // ad.
        assertTrue(events.any { it.startsWith("impression(rew-main") && it.endsWith(", shop)") })
        // The reward is handed on at once on the SDK's thread, ahead of the callbacks still queued.
        assertTrue(events.indexOfFirst { it.endsWith("earnedReward(rew-main)") } in 0 until events.indexOf("dismissed(rew-main)"))
    }

    @Test
    fun `banner proxy attaches the banner hidden, shows, places and hides it, and keeps it above views added later`() {
        unity { BannerAdsProxy.addListener(listener) }
        unity { BannerAdsProxy.create(activity, "ban-main", 0, 1) }
        MainLooper.runUntil { events.any { it.startsWith("loaded(ban-main") } }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The banner is expected to be the last child of the content frame, which puts it on top
        // of the other views.
        val view = content.getChildAt(content.childCount - 1)
        assertEquals(View.GONE, view.visibility)

        unity { BannerAdsProxy.show("ban-main") }
        MainLooper.runFor(100)
        // With no position argument the banner is expected to sit bottom-centred.
        assertEquals(View.VISIBLE to (Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL), view.visibility to params(view).gravity)

        unity { BannerAdsProxy.setPosition("ban-main", 10, 20) }
        MainLooper.runFor(100)
        val density = activity.resources.displayMetrics.density
        // The position is in dp and the margins in pixels, truncated by toInt: at density 1.5,
        // (10, 20) gives margins 15 and 30.
        assertEquals(listOf(Gravity.TOP or Gravity.LEFT, (10 * density).toInt(), (20 * density).toInt()), params(view).let { listOf(it.gravity, it.leftMargin, it.topMargin) })

        // A view added after the banner would cover it; after 200 ms the banner must again be the
        // last child.
        content.addView(View(activity))
        MainLooper.runFor(200)
        assertEquals(content.childCount - 1, content.indexOfChild(view))

        unity { BannerAdsProxy.hide("ban-main") }
        MainLooper.runFor(100)
        assertEquals(View.GONE, view.visibility)
        // Showing with position 0 is expected to move it to top-centre, replacing the custom
        // margins layout set above.
        unity { BannerAdsProxy.show("ban-main", 0) }
        MainLooper.runFor(100)
        assertEquals(View.VISIBLE to (Gravity.TOP or Gravity.CENTER_HORIZONTAL), view.visibility to params(view).gravity)
    }

    /**
     * Throws ClassCastException if the banner's layout params are not FrameLayout's.
     */
    private fun params(view: View) = view.layoutParams as FrameLayout.LayoutParams

    private fun record(event: String) {
        // Unity's callbacks must not run on Android's main thread.
        events += if (Looper.myLooper() == Looper.getMainLooper()) "on main thread: $event" else event
    }

    /**
     * One object serves the interstitial, rewarded and banner proxies, so all events land in the
     * same log.
     */
    private val listener = object : UnityRewardedAdsListener, UnityBannerAdsListener {
        override fun onLoaded(placementId: String, loadResult: LoadResultDto) =
            record("loaded($placementId, ${loadResult.instances.first { it.result == InstanceDto.RESULT_SUCCESS }.name})")
        override fun onFailedToShow(placementId: String, showError: ShowErrorDto) = record("failedToShow($placementId, ${showError.errorType})")
        override fun onShowed(placementId: String) = record("showed($placementId)")
        override fun onImpression(placementId: String, impressionData: ImpressionDataDto) =
            record("impression($placementId, ${impressionData.adNetwork}, ${impressionData.adSpace})")
        override fun onClicked(placementId: String) = record("clicked($placementId)")
        override fun onDismissed(placementId: String) = record("dismissed($placementId)")
        override fun onEarnedReward(placementId: String) = record("earnedReward($placementId)")
    }

    /** A call made on Unity's thread while Android's main looper runs. */
    private fun <T> unity(call: () -> T): T {
        val result = unityThread.submit(Callable(call))
        // Keeps the main looper turning while the Unity thread works, so a call that waits on
        // main-thread work can complete.
        MainLooper.runUntil { result.isDone }
        // A failure on the Unity thread is rethrown here wrapped in ExecutionException.
        return result.get()
    }
}
