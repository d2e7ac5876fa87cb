/*
 * Setup points the SDK at the shared AdBackend and calls initialize before every test, waiting for
 * its callback. It then adds three test placements to the backend's config JSON. One Events object
 * is the listener of every ad in a test and writes each callback as a string. Each test can
 * therefore assert the whole ordered event sequence, including failures that show or load report
 * synchronously. Tests that change toggles or backend faults restore them in finally blocks, since
 * both are shared for the whole JVM.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.AppOpen
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Interstitial, rewarded and app open ads through the SDK as an app uses it, initialized against
 * the stand-in backend: its placements itt-main, rew-main and apo-main fill through the AppLovin
 * network classes on the stand-in AppLovin SDK. The rules that SDK cannot produce (an ad expired
 * before the show, a show error, a reward after the dismissal) use the placements below, whose
 * waterfalls name the tests' network class.
 */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdsTest {
    private val backend = AdBackend.shared()
    private lateinit var activity: Activity
    /**
     * A new recorder per test, since JUnit creates a new test instance each time.
     */
    private val events = Events()

    @Before
    fun setUp() {
        HostSupplier.host = backend.baseUrl()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result: InitResult? = null
        XMediatorSdk.initialize(activity, APP_KEY, InitSettings.Builder().build(), { result = it })
        // The SDK lives for the JVM and the networks keep the last activity they were given weakly
        // (MAX bids need it): keep each test's activity alive for the tests after it.
        activities += activity
        MainLooper.runUntil { result != null }
        // Called on each setup, but placement returns early once an id exists, so the config gains
        // each one only once.
        placement("e-expired", "interstitial", "ready" to "false")
        placement("e-showfail", "interstitial", "show" to "fail")
        placement("e-latereward", "rewarded")
    }

    @Test
    fun `interstitial loads with the custom properties, shows in its ad space and is dismissed`() {
        val ad = Interstitial.create("itt-main")
        ad.listener = events
        // Not ready before any load.
        assertFalse(ad.isReady())

        ad.load(CustomProperties.Builder().addString("level", "3").build())
        // Waits for the first event, which must be the load.
        MainLooper.runUntil { events.list.isNotEmpty() }
        assertEquals(listOf("loaded"), events.list)
        assertTrue(ad.isReady())
        val request = backend.requests("xmediator/waterfall").last { it.header("x3m-placement-id") == "itt-main" }
        // The custom property reached the waterfall body under custom_event_properties.
        assertEquals("3", request.body.asJsonObject["custom_event_properties"].asJsonObject["level"].asString)

        ad.show(activity, "main-menu")
        MainLooper.runUntil { "dismissed" in events.list }
        // The impression names the network and the ad space passed to show.
        assertEquals(listOf("loaded", "showed", "impression(MaxPostbid, main-menu)", "clicked", "dismissed"), events.list)
        // A shown ad is not ready again.
        assertFalse(ad.isReady())
    }

    @Test
    fun `rewarded gives the network's reward once, before the dismissal`() {
        // The overload that takes an activity is deprecated.
        @Suppress("DEPRECATION")
        val ad = Rewarded.create(activity, "rew-main")
        ad.listener = events
        ad.load()
        MainLooper.runUntil { "loaded" in events.list }

        ad.show(activity)
        MainLooper.runUntil { "dismissed" in events.list }
        // No ad space was passed to show, so the impression reports null.
        assertEquals(listOf("loaded", "showed", "impression(Max, null)", "clicked", "earnedReward", "dismissed"), events.list)
    }

    @Test
    fun `with the close delay on, a dismissal that comes before the network's reward waits for it`() {
        // A snapshot of the whole set, restored in finally.
        val toggles = XMediatorToggles.all
        XMediatorToggles.setInternalToggles(toggles + "close_delay")
        try {
            val ad = Rewarded.create("e-latereward")
            ad.listener = events
            ad.load()
            MainLooper.runUntil { "loaded" in events.list }
            ad.show(activity)
            MainLooper.runUntil { "dismissed" in events.list }
            // Although the network's reward comes after its dismissal, earnedReward is recorded
            // first.
            assertEquals(listOf("loaded", "showed", "impression(TestNetwork, null)", "clicked", "earnedReward", "dismissed"), events.list)
        } finally {
            XMediatorToggles.setInternalToggles(toggles)
        }
    }

    @Test
    fun `app open loads and shows only while its toggle is on`() {
        val toggles = XMediatorToggles.all
        try {
            XMediatorToggles.setInternalToggles(toggles - "app_open_ad_enabled")
            val off = AppOpen.create("apo-main")
            off.listener = events
            off.load()
            MainLooper.runUntil { events.list.isNotEmpty() }
            // Fails with the HTTP error and no load result, hence false.
            assertEquals(listOf("failedToLoad(Request failed. Http error: ad type not enabled, false)"), events.list)

            XMediatorToggles.setInternalToggles(toggles + "app_open_ad_enabled")
            val on = AppOpen.create("apo-main")
            val shown = Events()
            on.listener = shown
            on.load()
            MainLooper.runUntil { "loaded" in shown.list }
            on.show(activity)
            MainLooper.runUntil { "dismissed" in shown.list }
            // A separate recorder, so the failed load's event does not mix in.
            assertEquals(listOf("loaded", "showed", "impression(MaxPostbid, null)", "clicked", "dismissed"), shown.list)
        } finally {
            XMediatorToggles.setInternalToggles(toggles)
        }
    }

    @Test
    fun `a placement no network fills fails with NoFill and its load result`() {
        val ad = Interstitial.create("e-unknown")
        ad.listener = events
        ad.load()
        MainLooper.runUntil { events.list.isNotEmpty() }
        // NoFill still carries a load result, hence true.
        assertEquals(listOf("failedToLoad(Request no fill., true)"), events.list)
    }

    @Test
    fun `show before any load is NotRequested`() {
        val ad = Interstitial.create("itt-main")
        ad.listener = events
        ad.show(activity)
        // Asserted without running the looper: show reports this failure at once.
        assertEquals(listOf("failedToShow(Not requested.)"), events.list)
    }

    @Test
    fun `show while the waterfall is loading is Loading, and the load still completes`() {
        // Holds waterfall responses back 1.5 s, so show is called mid-load.
        backend.delay("xmediator/waterfall", 1500)
        try {
            val ad = Interstitial.create("itt-main")
            ad.listener = events
            ad.load()
            ad.show(activity)
            MainLooper.runUntil { "loaded" in events.list }
            // The show during the load fails at once, and the load still finishes after it.
            assertEquals(listOf("failedToShow(Is loading.)", "loaded"), events.list)
        } finally {
            backend.clearFaults()
        }
    }

    @Test
    fun `an ad that expired before the show is NoLongerAvailable`() {
        val ad = Interstitial.create("e-expired")
        ad.listener = events
        ad.load()
        MainLooper.runUntil { "loaded" in events.list }
        ad.show(activity)
        // Reported at once from show, with no looper run.
        assertEquals(listOf("loaded", "failedToShow(No longer available.)"), events.list)
    }

    @Test
    fun `the network's show error is ShowFailed with its code and name`() {
        val ad = Interstitial.create("e-showfail")
        ad.listener = events
        ad.load()
        MainLooper.runUntil { "loaded" in events.list }
        ad.show(activity)
        // The network's show error comes back later, so the test waits for the second event.
        MainLooper.runUntil { events.list.size == 2 }
        assertEquals(listOf("loaded", "failedToShow(Show failed. Adapter code 3. Adapter error name test_show_error.)"), events.list)
    }

    @Test
    fun `after destroy, show is AlreadyUsed and load fails with AlreadyUsed`() {
        val ad = Interstitial.create("itt-main")
        ad.listener = events
        ad.load()
        MainLooper.runUntil { "loaded" in events.list }
        ad.destroy()

        ad.show(activity)
        ad.load()
        // After destroy, both calls fail at once, and the load failure carries no load result.
        assertEquals(listOf("loaded", "failedToShow(Already used.)", "failedToLoad(Already used., false)"), events.list)
        assertFalse(ad.isReady())
    }

    /**
     * Adds a placement of the given type with one instance of the test network class; its params
     * are built from the pairs, for example ready set to false.
     */
    private fun placement(id: String, type: String, vararg params: Pair<String, String>) {
        val placements = backend.config().getAsJsonArray("placements")
        // Idempotent, since the backend config persists across tests in the JVM.
        if (placements.any { it.asJsonObject["id"].asString == id }) return
        val instance = JsonObject().apply {
            addProperty("id", "$id-1")
            addProperty("name", "TestNetwork")
            addProperty("classname", TestNetwork::class.java.name)
            add("params", JsonObject().apply { params.forEach { (key, value) -> addProperty(key, value) } })
            addProperty("ecpm", 1.5)
            addProperty("timeout", 5000)
        }
        placements.add(JsonObject().apply {
            addProperty("id", id)
            addProperty("type", type)
            add("instances", JsonArray().apply { add(instance) })
        })
    }

    /**
     * Implements all three listener types, so one recorder serves each ad kind.
     */
    private class Events : Interstitial.Listener, Rewarded.Listener, AppOpen.Listener {
        val list = mutableListOf<String>()
        override fun onLoaded(loadResult: LoadResult) { list += "loaded" }
        /**
         * Logs the error message and whether a load result came with it.
         */
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { list += "failedToLoad(${loadError.message}, ${loadResult != null})" }
        override fun onShowed() { list += "showed" }
        override fun onImpression(impressionData: ImpressionData) { list += "impression(${impressionData.adNetwork}, ${impressionData.adSpace})" }
        override fun onClicked() { list += "clicked" }
        override fun onDismissed() { list += "dismissed" }
        override fun onFailedToShow(showError: ShowError) { list += "failedToShow(${showError.message})" }
        override fun onEarnedReward() { list += "earnedReward" }
    }

    private companion object {
        const val APP_KEY = "demoorg-demoapp-android"
        /**
         * Strong references keep every test's activity alive across the JVM.
         */
        val activities = mutableListOf<Activity>()
    }
}
