/*
 * Drives the Unity-facing proxies end to end against a local ad backend under Robolectric. unity()
 * sends every proxy call to one single thread and keeps the main looper running until the call
 * finishes, so work the SDK posts to the main thread can go on. Listener callbacks are added to
 * events as strings and tagged when they arrive on the main thread. Tests compare these strings or
 * the backend's recorded requests. Before each test, setUp points the SDK at the backend, resumes
 * the process lifecycle, builds an activity and initializes the SDK.
 */
package com.drabenex.android.xmediator.unityproxy

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.android.xmediator.unityproxy.banner.BannerProxy
import com.drabenex.android.xmediator.unityproxy.banner.UnityBannerListener
import com.drabenex.android.xmediator.unityproxy.cmp.CMPProviderProxy
import com.drabenex.android.xmediator.unityproxy.cmp.UnityShowPrivacyFormCallback
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.MediationResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.android.xmediator.unityproxy.initialize.UnityMediationCallback
import com.drabenex.android.xmediator.unityproxy.initialize.XMediatorSdkProxy
import com.drabenex.android.xmediator.unityproxy.interstitial.InterstitialProxy
import com.drabenex.android.xmediator.unityproxy.rewarded.RewardedProxy
import com.drabenex.android.xmediator.unityproxy.rewarded.UnityRewardedListener
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.utils.HostSupplier
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.lorsanix.android.AdvertisingIdCallback
import com.lorsanix.android.AdvertisingIdFetcher
import com.unity3d.player.UnityPlayer
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The older proxies (one handle per ad) called as Unity calls them: from Unity's own thread. */
@RunWith(RobolectricTestRunner::class)
class XMediatorSdkProxyTest {
    /**
     * Tests read its recorded requests by path, filtering by the placement header or comparing
     * counts before and after a call.
     */
    private val backend = AdBackend.shared()
    /**
     * All proxy calls run on this one thread, so they are serialized and never run on the main
     * looper.
     */
    private val unityThread = Executors.newSingleThreadExecutor()
    /**
     * Written by callbacks on other threads while the test thread reads it.
     */
    private val events = CopyOnWriteArrayList<String>()
    private lateinit var activity: Activity
    /**
     * Set by the init callbacks and polled until non-null.
     */
    private var initResult: InitResultDto? = null
    private var mediationResult: MediationResultDto? = null

    @Before
    fun setUp() {
        HostSupplier.host = backend.baseUrl()
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set before initialization, so code that reads UnityPlayer.currentActivity finds this
        // activity.
        UnityPlayer.currentActivity = activity
        // One object serves both callbacks and stores each result for polling.
        val callback = object : UnityInitCallback, UnityMediationCallback {
            override fun onInitCompleted(initResult: InitResultDto) { this@XMediatorSdkProxyTest.initResult = initResult }
            override fun onMediationInitCompleted(mediationResult: MediationResultDto) { this@XMediatorSdkProxyTest.mediationResult = mediationResult }
        }
        // Only the init result is awaited here; the first test waits for the mediation result on
        // its own.
        unity { XMediatorSdkProxy.initialize(activity, "2022.3", "demoorg-demoapp-android", InitSettingsDto(true, false, null, null, null, null), callback, callback) }
        MainLooper.runUntil { initResult != null }
    }

    @After
    fun tearDown() = MainLooper.runFor(50)

    @Test
    fun `initialize reports the init, then each network's init as DTOs, and properties, consent and the suite go through`() {
        assertEquals(InitResultDto.RESULT_SUCCESS, initResult!!.result)
        MainLooper.runUntil { mediationResult != null }
        // single fails if AppLovin is missing or reported twice.
        val appLovin = mediationResult!!.networks.single { it.name == "AppLovin" }
        assertTrue(appLovin.isSuccess)
        assertNull(appLovin.error)

        unity { XMediatorSdkProxy.setUserProperties(UserPropertiesDto("player-2", null, null, null)) }
        // Property and consent updates apply asynchronously, so the test polls until they show.
        MainLooper.runUntil { XMediatorSdk.userProperties.userId == "player-2" }
        unity { XMediatorSdkProxy.setConsentInformation(ConsentInformationDto(null, true, null, null, null)) }
        MainLooper.runUntil { XMediatorSdk.getConsentInformation().doNotSell == true }
        unity { XMediatorSdkProxy.openDebuggerSuite(activity) }
        MainLooper.runFor(100)
        // The suite is checked by the intent it started, not by running its screen.
        assertEquals(DebuggingSuiteActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun `interstitial proxy gives a handle that loads with custom properties, shows, and after destroy does nothing`() {
        // isReady is read in the same Unity call straight after create, before any load.
        val (id, readyAtOnce) = unity { InterstitialProxy.create(activity, "itt-main", true, false, listener).let { it to InterstitialProxy.isReady(it) } }
        assertFalse(readyAtOnce)
        // The custom string is expected in the waterfall request body under
        // custom_event_properties.
        val strings = HashMap<String, String>().also { CustomPropertiesDto.putString(it, "level", "forest-3") }
        unity { InterstitialProxy.load(id, CustomPropertiesDto(HashMap(), HashMap(), HashMap(), strings, HashMap(), HashMap())) }
        MainLooper.runUntil { events.any { it.startsWith("loaded") } }
        // last takes the newest request for this placement.
        val request = backend.requests("xmediator/waterfall").last { it.header("x3m-placement-id") == "itt-main" }
        assertEquals("forest-3", request.body.asJsonObject["custom_event_properties"].asJsonObject["level"].asString)
        assertTrue(unity { InterstitialProxy.isReady(id) })

        unity { InterstitialProxy.show(id, activity) }
        MainLooper.runUntil { "dismissed" in events }
        // Prebidding events are dropped since their count may vary; the rest must match in this
        // exact order, and any tagged as main-thread would break the match.
        assertEquals(listOf("loaded(MaxPostbid)", "showed", "impression(MaxPostbid, null)", "clicked", "dismissed"), events.filter { !it.startsWith("prebidding") })

        unity { InterstitialProxy.destroy(id) }
        // Requests counted after destroy, so a load that still sent one would raise the count.
        val requests = backend.requests("xmediator/waterfall").size
        unity { InterstitialProxy.load(id, null) }
        // A fixed wait, since a destroyed handle gives no event to wait for.
        MainLooper.runFor(300)
        assertFalse(unity { InterstitialProxy.isReady(id) })
        assertEquals(requests, backend.requests("xmediator/waterfall").size)
    }

    @Test
    fun `rewarded proxy shows in its ad space and tells the reward before the dismissal`() {
        val (id, readyAtOnce) = unity { RewardedProxy.create(activity, "rew-main", true, false, listener).let { it to RewardedProxy.isReady(it) } }
        assertFalse(readyAtOnce)
        unity { RewardedProxy.load(id, null) }
        MainLooper.runUntil { events.any { it.startsWith("loaded") } }
        unity { RewardedProxy.show(id, activity, "shop") }
        MainLooper.runUntil { "dismissed" in events }
        // The ad space passed to show is expected as the impression's second field.
        assertTrue(events.any { it.startsWith("impression(") && it.endsWith(", shop)") })
        // A missing reward gives index -1, which fails the range check just as a reward after
        // dismissal does.
        assertTrue(events.indexOf("earnedReward") in 0 until events.indexOf("dismissed"))
    }

    @Test
    fun `a load with no fill reaches Unity as a no-fill error DTO`() {
        // A placement that loads with no fill.
        val id = unity { InterstitialProxy.create(activity, "itt-unknown", true, false, listener) }
        unity { InterstitialProxy.load(id, null) }
        MainLooper.runUntil { events.any { it.startsWith("failedToLoad") } }
        // single also fails if the failure was reported twice.
        assertEquals("failedToLoad(${LoadErrorDto.ERROR_NO_FILL}, ${LoadError.NoFill.message})", events.single { it.startsWith("failedToLoad") })
    }

    @Test
    fun `banner proxy shows itself on load unless hidden, moves with show and setPosition, and destroy removes it`() {
        // Created with x and y of 5 and 6, the banner sits top-left with those dp as pixel
        // margins.
        val first = unity { BannerProxy.create(activity, "ban-main", 0, 5, 6, true, false, listener) }
        unity { BannerProxy.load(first, null) }
        MainLooper.runUntil { events.any { it.startsWith("loaded") } }
        // Extra time for the view to be attached after the loaded event.
        MainLooper.runFor(100)
        // Taken right after the first load, since destroy detaches it.
        val firstView = bannerView()
        assertEquals(listOf(View.VISIBLE, Gravity.TOP or Gravity.LEFT, px(5), px(6)), describe(firstView))
        unity { BannerProxy.destroy(first) }
        MainLooper.runFor(100)
        // Destroy detaches the view from its parent.
        assertNull(firstView.parent)

        events.clear()
        // Created without an x, y pair; once shown it sits bottom centre with zero margins.
        val banner = unity { BannerProxy.create(activity, "ban-main", 0, 1, true, false, listener) }
        // Hidden before load, so the loaded banner stays GONE until show.
        unity { BannerProxy.hide(banner) }
        unity { BannerProxy.load(banner, null) }
        MainLooper.runUntil { events.any { it.startsWith("loaded") } }
        MainLooper.runFor(100)
        val view = bannerView()
        assertEquals(View.GONE, view.visibility)

        unity { BannerProxy.show(banner) }
        MainLooper.runFor(100)
        assertEquals(listOf(View.VISIBLE, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0), describe(view))
        // Switches to top-left with margins in pixels, for example 30 dp at density 2 gives 60.
        unity { BannerProxy.setPosition(banner, 30, 40) }
        MainLooper.runFor(100)
        assertEquals(listOf(View.VISIBLE, Gravity.TOP or Gravity.LEFT, px(30), px(40)), describe(view))
        // Moves the banner to top centre and clears the margins.
        unity { BannerProxy.show(banner, 0) }
        MainLooper.runFor(100)
        assertEquals(listOf(View.VISIBLE, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0), describe(view))
        unity { BannerProxy.destroy(banner) }
        MainLooper.runFor(100)
        assertNull(view.parent)
    }

    @Test
    fun `CMP proxy without a CMP provider has no form, and showing it completes with the reason`() {
        // No CMP provider is set up in these tests, so no form is available.
        assertFalse(unity { CMPProviderProxy.isPrivacyFormAvailable(activity) })
        var completed: String? = null
        // "$error" turns a null error into the text null, so completed is set whenever the
        // callback runs.
        unity { CMPProviderProxy.showPrivacyForm(activity, object : UnityShowPrivacyFormCallback { override fun onComplete(error: String?) { completed = "$error" } }) }
        MainLooper.runUntil { completed != null }
        assertEquals("No CMP provider available", completed)
    }

    @Test
    fun `advertising id fetcher gives the device's advertising id`() {
        var id: String? = null
        unity { AdvertisingIdFetcher().requestAdvertisingId(object : AdvertisingIdCallback { override fun onResult(advertisingId: String) { id = advertisingId } }) }
        MainLooper.runUntil { id != null }
        // Compared with the id read directly from the platform client.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).id, id)
    }

    /**
     * The banner is taken to be the last child added to the content frame.
     */
    private fun bannerView(): View = activity.findViewById<FrameLayout>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }

    /**
     * Visibility, gravity, and the left and top margins, in the order the asserts list them.
     */
    private fun describe(view: View) = (view.layoutParams as FrameLayout.LayoutParams).let { listOf(view.visibility, it.gravity, it.leftMargin, it.topMargin) }

    /**
     * Truncates the result, so 5 dp at density 1.5 gives 7.
     */
    private fun px(dp: Int) = (dp * activity.resources.displayMetrics.density).toInt()

    private fun record(event: String) {
        // Unity's callbacks must not run on Android's main thread.
        events += if (Looper.myLooper() == Looper.getMainLooper()) "on main thread: $event" else event
    }

    /**
     * One listener serves every proxy type, and each callback becomes a short string.
     */
    private val listener = object : UnityRewardedListener, UnityBannerListener {
        override fun onPrebiddingFinished(results: Array<PrebidResultDto>) = record("prebidding")
        override fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any>) =
            record("loaded(${loadResult.instances.first { it.result == InstanceDto.RESULT_SUCCESS }.name})")
        override fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?) = record("failedToLoad(${loadError.errorType}, ${loadError.message})")
        override fun onFailedToShow(showError: ShowErrorDto) = record("failedToShow(${showError.errorType})")
        override fun onShowed() = record("showed")
        override fun onImpression(impressionData: ImpressionDataDto) = record("impression(${impressionData.adNetwork}, ${impressionData.adSpace})")
        override fun onClicked() = record("clicked")
        override fun onDismissed() = record("dismissed")
        override fun onEarnedReward() = record("earnedReward")
        override fun onNetworkImpression(instances: Array<InstanceDto>, extras: Map<String, Any>) = record("networkImpression")
    }

    /** A call made on Unity's thread while Android's main looper runs. */
    private fun <T> unity(call: () -> T): T {
        // Runs the lambda on the Unity thread and keeps its return value.
        val result = unityThread.submit(Callable(call))
        // The main looper keeps turning while the test waits, so a call that posts to the main
        // thread and then waits can still finish.
        MainLooper.runUntil { result.isDone }
        // get rethrows any exception from the call, wrapped in an ExecutionException.
        return result.get()
    }
}
