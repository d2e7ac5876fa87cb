package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.core.RetryPolicy
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    private val backend = AdBackend.shared()
    /**
     * Gson returns the array held inside the config object, so adding or removing placements
     * changes the backend's config itself.
     */
    private val placements = backend.config().getAsJsonArray("placements")
    /**
     * Records this test's placements so `tearDown` can take exactly them out again.
     */
    private val added = mutableListOf<JsonObject>()
    private val banners = mutableListOf<Banner>()
    private lateinit var activity: Activity
    private lateinit var root: FrameLayout
    /**
     * A copy-on-write list lets the polling loop read it while listener callbacks append to it.
     */
    private val events = CopyOnWriteArrayList<Pair<String, Any?>>()
    /**
     * Each callback stores a tag with its payload; the helpers at the end filter by tag and cast
     * the payload.
     */
    private val listener = object : Banner.Listener {
        override fun onLoaded(loadResult: LoadResult) { events += "loaded" to loadResult }
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += "failed" to loadError }
        override fun onImpression(impressionData: ImpressionData) { events += "impression" to impressionData }
        override fun onNetworkImpression(loadResult: LoadResult) { events += "networkImpression" to loadResult }
        override fun onClicked() { events += "clicked" to null }
    }

    @Before
    fun setUp() {
        HostSupplier.host = backend.baseUrl()
        // The process starts resumed, which the refresh test relies on when it sends ON_STOP and
        // then ON_RESUME.
        appLifecycle(Lifecycle.Event.ON_RESUME)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        root = FrameLayout(activity)
        activity.setContentView(root)
        var result: InitResult? = null
        // Waits only for the callback to arrive; the init result itself is not checked.
        XMediatorSdk.initialize(activity, "demoorg-demoapp-android", initCallback = { result = it })
        waitUntil { result != null }
    }

    @After
    fun tearDown() {
        // Destroying every banner keeps refreshes or retries from firing into later tests.
        banners.forEach { it.destroy() }
        added.forEach { placements.remove(it) }
    }

    @Test
    fun `a load shows the network's view inside the banner view`() {
        val banner = bannerOn(placement("ban-t-show", instance("AppLovin")))
        banner.load()

        waitUntil { loaded().isNotEmpty() }
        assertEquals("AppLovin", loaded()[0].successResultOrNull()?.networkName)
        // `adView` digs two container levels down to reach the adapter's own view.
        assertSame(banner.bannerAd!!.adapter.view, adView(banner))
        assertEquals("com.applovin.adview.AppLovinAdView", adView(banner).javaClass.name)
        assertTrue(banner.isReady)
    }

    @Test
    fun `a click on the network's view reaches the listener`() {
        val banner = bannerOn(placement("ban-t-click", instance("AppLovin")))
        banner.load()
        waitUntil { loaded().isNotEmpty() }

        adView(banner).performClick()

        waitUntil { events.any { it.first == "clicked" } }
    }

    @Test
    fun `the banner loads again after the reply's refresh time`() {
        // The placement's `auto_refresh` of 1,000 makes the banner reload on its own.
        val banner = bannerOn(placement("ban-t-refresh", instance("AppLovin"), autoRefresh = 1_000))
        banner.load()
        waitUntil { loaded().isNotEmpty() }
        val firstView = adView(banner)

        // The second load has a new lifecycle id and a new view and comes from a second waterfall
        // request.
        waitUntil(5_000) { loaded().size == 2 }
        assertNotEquals(loaded()[0].lifecycleId, loaded()[1].lifecycleId)
        assertTrue(adView(banner) !== firstView)
        assertEquals(2, waterfallRequests("ban-t-refresh"))
    }

    @Test
    fun `refresh waits while the app is in the background or the view is hidden`() {
        val banner = bannerOn(placement("ban-t-pause", instance("AppLovin"), autoRefresh = 1_000))
        banner.load()
        waitUntil { loaded().isNotEmpty() }

        // 2,500 ms covers two refresh periods, yet no new request is made while the process is
        // stopped.
        appLifecycle(Lifecycle.Event.ON_STOP)
        MainLooper.runFor(2_500)
        assertEquals(1, waterfallRequests("ban-t-pause"))
        appLifecycle(Lifecycle.Event.ON_RESUME)
        waitUntil(5_000) { loaded().size == 2 }

        // A hidden view holds off refresh the same way; the count stays at 2 until it is visible
        // again.
        banner.view.visibility = View.GONE
        MainLooper.runFor(2_500)
        assertEquals(2, waterfallRequests("ban-t-pause"))
        banner.view.visibility = View.VISIBLE
        waitUntil(5_000) { loaded().size == 3 }
    }

    @Test
    fun `a failed load is retried after delays that grow by the multiplier up to the maximum`() {
        // The retry policy is global, so it is restored in `finally` even if an assertion fails.
        val saved = InitializationState.initRetryPolicy
        // Initial delay 500, multiplier 3, maximum 1,500.
        InitializationState.initRetryPolicy = RetryPolicy.EnabledRetry(500, 3f, 1_500)
        try {
            // A placement without instances answers NoFill every time, so every load fails and is
            // retried.
            val banner = bannerOn(placement("ban-t-retry"))
            banner.load()
            val times = mutableListOf<Long>()
            // Four failures give three gaps. Each time is taken when polling sees the failure, so
            // it can trail by one polling step.
            while (times.size < 4) {
                waitUntil(5_000) { failed().size > times.size }
                times += System.currentTimeMillis()
            }
            // Destroying before the checks stops further retries.
            banner.destroy()
            assertTrue(failed().all { it == LoadError.NoFill })
            val gaps = times.zipWithNext { a, b -> b - a }
            // 500 ms, then 500 × 3 = 1500, then 4500 capped at 1500; each wait is at least its
            // delay and shorter than the next uncapped one.
            listOf(500L until 1_500L, 1_500L until 4_500L, 1_500L until 4_500L).zip(gaps).forEach { (range, gap) ->
                assertTrue("gaps $gaps", gap in range)
            }
        } finally {
            InitializationState.initRetryPolicy = saved
        }
    }

    @Test
    fun `an impression is counted by viewability, with the ad space sent to the waterfall`() {
        val viewability = JsonParser.parseString("""{"min_view_time": 300, "interval": 100}""").asJsonObject
        // `viewability_config` is added to the instance JSON, so the impression waits for the view
        // to be seen.
        val banner = bannerOn(placement("ban-t-viewable", instance("AppLovin", viewability)))
        banner.adSpace = "top"
        banner.load()

        waitUntil { impressions().isNotEmpty() }
        val impression = impressions()[0]
        assertEquals("ban-t-viewable", impression.placementId)
        assertEquals("top", impression.adSpace)
        assertEquals("AppLovin", impression.networkName)
        // Picks the last waterfall request for this placement, found by header or by body text.
        val request = backend.requests("xmediator/waterfall").last { it.header("x3m-placement-id") == "ban-t-viewable" || it.text.contains("ban-t-viewable") }
        // The `adSpace` set before `load` is sent as `app_ad_space` inside
        // `custom_event_properties`.
        assertEquals("top", request.json().getAsJsonObject("custom_event_properties").get("app_ad_space").asString)
    }

    @Test
    fun `an impression reported by the network is counted when the reply asks for the network callback`() {
        // Unlike the previous test, `use_network_callback` is set, and the impression must come
        // with an `onNetworkImpression` event.
        val viewability = JsonParser.parseString("""{"use_network_callback": true, "min_view_time": 60000}""").asJsonObject
        val banner = bannerOn(placement("ban-t-network", instance("MaxPostbid", viewability)))
        banner.load()

        waitUntil { impressions().isNotEmpty() }
        assertEquals("MaxPostbid", impressions()[0].networkName)
        assertTrue(events.any { it.first == "networkImpression" })
    }

    @Test
    fun `a refresh by the network itself is shown as a new load of the same view`() {
        // The current toggles are saved and restored in `finally`, since the toggle set is global.
        val toggles = XMediatorToggles.all
        XMediatorToggles.setInternalToggles(toggles + "autorefresh_network_sdk_applovin")
        try {
            val banner = bannerOn(placement("ban-t-netrefresh", instance("AppLovin")))
            banner.load()
            waitUntil { loaded().isNotEmpty() }
            val view = adView(banner)

            // The network's SDK refreshed its banner and reports the new ad on the adapter's listener.
            banner.bannerAd!!.adapter.loadListener!!.onLoaded()

            // A network refresh yields a new lifecycle id but keeps the same view, and no second
            // waterfall request is made.
            waitUntil { loaded().size == 2 }
            assertNotEquals(loaded()[0].lifecycleId, loaded()[1].lifecycleId)
            assertSame(view, adView(banner))
            assertEquals(1, waterfallRequests("ban-t-netrefresh"))
        } finally {
            XMediatorToggles.setInternalToggles(toggles)
        }
    }

    @Test
    fun `a load after destroy fails with AlreadyUsed`() {
        val banner = bannerOn(placement("ban-t-destroy", instance("AppLovin")))
        // Nothing is polled after `load`, so the AlreadyUsed failure must be delivered during the
        // call itself, and it must be the only event.
        banner.destroy()
        banner.load()

        assertEquals(listOf("failed" to LoadError.AlreadyUsed), events.toList())
        assertTrue(!banner.isReady)
    }

    private fun bannerOn(placementId: String): Banner {
        // The view is attached to the activity's root, which the visibility check in the refresh
        // test depends on.
        val banner = Banner.create(placementId, Banner.Size.Phone)
        banner.listener = listener
        root.addView(banner.view)
        banners += banner
        return banner
    }

    /**
     * Appends the placement to the backend's live config and returns its id, so calls read as
     * `bannerOn(placement(...))`.
     */
    private fun placement(id: String, vararg instances: JsonObject, autoRefresh: Long? = null): String {
        val placement = JsonObject()
        placement.addProperty("id", id)
        placement.addProperty("type", "banner")
        autoRefresh?.let { placement.addProperty("auto_refresh", it) }
        placement.add("instances", JsonArray().also { array -> instances.forEach { array.add(it) } })
        placements.add(placement)
        added += placement
        return id
    }

    private fun instance(network: String, viewability: JsonObject? = null): JsonObject {
        // Parses a fresh copy on each call, so adding `viewability_config` never alters the
        // template strings.
        val instance = JsonParser.parseString(INSTANCES.getValue(network)).asJsonObject
        viewability?.let { instance.add("viewability_config", it) }
        return instance
    }

    private fun loaded() = events.filter { it.first == "loaded" }.map { it.second as LoadResult }
    private fun failed() = events.filter { it.first == "failed" }.map { it.second as LoadError }
    private fun impressions() = events.filter { it.first == "impression" }.map { it.second as ImpressionData }
    /**
     * Assumes the banner's view holds one container whose first child is the network's view.
     */
    private fun adView(banner: Banner): View = ((banner.view as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
    /**
     * Matching the id in quotes keeps it from counting requests for other placements whose ids
     * merely contain it.
     */
    private fun waterfallRequests(placementId: String) =
        backend.requests("xmediator/waterfall").count { it.text.contains("\"$placementId\"") }

    /**
     * Casting to `LifecycleRegistry` lets the test send process lifecycle events directly.
     */
    private fun appLifecycle(event: Lifecycle.Event) =
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(event)

    /**
     * Each pass idles the looper by 10 ms of its clock and then sleeps 10 ms, keeping the looper's
     * time close to wall time. The timeout message lists the events seen so far.
     */
    private fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; events: $events" }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    private companion object {
        val INSTANCES = mapOf(
            "AppLovin" to """{"id": "al-ban-t", "name": "AppLovin", "ecpm": 1.2, "timeout": 5000,
                "classname": "com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork",
                "params": {"sdk_key": "standin-applovin-sdk-key", "zone_id": "al-ban-zone"}}""",
            "MaxPostbid" to """{"id": "mpb-ban-t", "name": "MaxPostbid", "ecpm": 0.5, "timeout": 5000,
                "classname": "com.drabenex.xmediator.mediation.applovin.XMediatorMaxPostbidMediationNetwork",
                "params": {"sdk_key": "standin-applovin-sdk-key", "adunit_id": "mpb-ban-unit"}}""",
        )
    }
}
