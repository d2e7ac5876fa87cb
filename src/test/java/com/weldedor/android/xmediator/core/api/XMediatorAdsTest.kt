/*
 * Exercises the XMediatorAds facade end to end against the shared AdBackend. Each test starts the
 * SDK, registers one Events listener on the interstitial, rewarded, app-open and banner facades,
 * and drives the main looper. It then compares the recorded event strings and counts the waterfall
 * requests per placement. Placements are added to the config's placements array through
 * placement(), which returns any entry with the same id instead of adding a second one. The SDK
 * and backend persist across tests while each test instance gets a fresh event list. tearDown
 * removes the listener before running the looper for 50 ms.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.cmp.CMPProviderError
import com.drabenex.xmediator.core.domain.core.RetryPolicy
import com.drabenex.xmediator.core.domain.fullscreen.TestNetwork
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * XMediatorAds as an app uses it, started against the stand-in backend; its ads fill through the
 * AppLovin network classes on the stand-in AppLovin SDK.
 */
@RunWith(RobolectricTestRunner::class)
class XMediatorAdsTest {
    private val backend = AdBackend.shared()
    /**
     * The placements array taken from the backend's config; placement() appends new entries to
     * this array.
     */
    private val placements = backend.config().getAsJsonArray("placements")
    private lateinit var started: ActivityController<Activity>
    private lateinit var activity: Activity
    /**
     * A CopyOnWriteArrayList lets the runUntil conditions iterate the list while listener
     * callbacks append to it.
     */
    private val events = CopyOnWriteArrayList<String>()
    private val listener = Events()

    @Before
    fun setUp() {
        // The host is set before startWith so the SDK sends its requests to the backend.
        HostSupplier.host = backend.baseUrl()
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // The toggles listed in the backend's init reply are installed as a set of strings before
        // the SDK starts.
        XMediatorToggles.setInternalToggles(backend.config().getAsJsonObject("init").getAsJsonArray("toggles").map { it.asString }.toSet())
        started = Robolectric.buildActivity(Activity::class.java).setup()
        activity = started.get()
        // The SDK lives for the JVM and the networks keep the last activity they were given weakly
        // (MAX bids need it): keep each test's activity alive for the tests after it.
        activities += activity
        // startWith reports through a callback, and the looper runs until that callback has fired,
        // whatever the InitResult.
        var result: InitResult? = null
        XMediatorAds.startWith(activity, APP_KEY) { result = it }
        MainLooper.runUntil { result != null }
        // The same listener object is registered on all four facades, so events from every format
        // land in one ordered list.
        XMediatorAds.interstitial.addListener(listener)
        XMediatorAds.rewarded.addListener(listener)
        XMediatorAds.appOpen.addListener(listener)
        XMediatorAds.banner.addListener(listener)
    }

    @After
    fun tearDown() {
        XMediatorAds.interstitial.removeListener(listener)
        XMediatorAds.rewarded.removeListener(listener)
        XMediatorAds.appOpen.removeListener(listener)
        XMediatorAds.banner.removeListener(listener)
        MainLooper.runFor(50)
    }

    @Test
    fun `interstitial loads once per placement, shows and loads again after the dismissal`() {
        val ads = XMediatorAds.interstitial
        placement("h-itt", appLovin(3.0))
        // load is called twice for the same placement, yet the test requires a single waterfall
        // request.
        ads.load("h-itt")
        ads.load("h-itt")
        MainLooper.runUntil { "loaded(h-itt)" in events }
        assertTrue(ads.isReady("h-itt"))
        assertEquals(1, waterfallRequests("h-itt"))

        // Shown with ad space menu, which the impression must carry. After the dismissal the SDK
        // loads the placement again, giving the second loaded event and a second waterfall
        // request.
        ads.show("h-itt", activity, "menu")
        MainLooper.runUntil { events.count { it == "loaded(h-itt)" } == 2 }
        assertEquals(
            listOf("loaded(h-itt)", "showed(h-itt)", "impression(h-itt, AppLovin, menu)", "clicked(h-itt)", "dismissed(h-itt)", "loaded(h-itt)"),
            events
        )
        assertEquals(2, waterfallRequests("h-itt"))
        assertTrue(ads.isReady("h-itt"))
    }

    @Test
    fun `rewarded tells the reward between the click and the dismissal`() {
        val ads = XMediatorAds.rewarded
        // rew-main is never added through placement(), so it has to be present in the backend's
        // config already.
        ads.load("rew-main")
        MainLooper.runUntil { "loaded(rew-main)" in events }
        // The no-argument isReady must be true once rew-main has loaded.
        assertTrue(ads.isReady())

        ads.show("rew-main", activity)
        MainLooper.runUntil { "dismissed(rew-main)" in events }
        assertEquals(
            listOf("loaded(rew-main)", "showed(rew-main)", "impression(rew-main, Max, null)", "clicked(rew-main)", "earnedReward(rew-main)", "dismissed(rew-main)"),
            events
        )
    }

    @Test
    fun `app open shows the ready ad of its format, and before any load tells NotRequested`() {
        val ads = XMediatorAds.appOpen
        // A show before any load fails as not requested. The placement id in that event is empty
        // because show(activity) names none.
        ads.show(activity)
        ads.load("apo-main")
        MainLooper.runUntil { "loaded(apo-main)" in events }

        // Here show without a placement must pick apo-main, the only loaded app-open ad.
        ads.show(activity)
        MainLooper.runUntil { "dismissed(apo-main)" in events }
        assertEquals(
            listOf("failedToShow(, Not requested.)", "loaded(apo-main)", "showed(apo-main)", "impression(apo-main, MaxPostbid, null)", "clicked(apo-main)", "dismissed(apo-main)"),
            events
        )
    }

    @Test
    fun `show without a placement shows the ready ad with the highest eCPM`() {
        val ads = XMediatorAds.interstitial
        // The placements are loaded in the order low, high, mid, so the pick is neither the first
        // nor the last loaded; show must choose the one with eCPM 7.0.
        for ((id, ecpm) in listOf("h-itt-low" to 2.0, "h-itt-high" to 7.0, "h-itt-mid" to 4.0)) {
            placement(id, appLovin(ecpm))
            ads.load(id)
        }
        MainLooper.runUntil { listOf("h-itt-low", "h-itt-high", "h-itt-mid").all { ads.isReady(it) } }

        ads.show(activity, "lobby")
        MainLooper.runUntil { events.any { it.startsWith("dismissed") } }
        // Only showed and impression events are compared, which leaves out the three loaded
        // events.
        assertEquals(listOf("showed(h-itt-high)", "impression(h-itt-high, AppLovin, lobby)"), events.filter { it.startsWith("showed") || it.startsWith("impression") })
    }

    @Test
    fun `a failed load is loaded again after delays that grow by the multiplier up to the maximum`() {
        val saved = InitializationState.fallbackRetryPolicy
        // The retry policy is swapped in just for the load call and restored right after, so later
        // tests get the saved one; the gaps below still follow 500, 3 and 1500.
        InitializationState.fallbackRetryPolicy = RetryPolicy.EnabledRetry(500, 3f, 1_500)
        // The placement starts with no instances, so each waterfall fails to fill and the SDK
        // retries.
        val placement = placement("h-itt-retry")
        XMediatorAds.interstitial.load("h-itt-retry")
        InitializationState.fallbackRetryPolicy = saved
        val times = mutableListOf<Long>()
        // Records the wall-clock time of the first four waterfall requests, the load and three
        // retries, giving three gaps.
        while (times.size < 4) {
            MainLooper.runUntil(5_000) { waterfallRequests("h-itt-retry") > times.size }
            times += System.currentTimeMillis()
        }
        // Adding an instance to the placement already in the config lets the next retry fill.
        placement.getAsJsonArray("instances").add(appLovin(3.0))
        MainLooper.runUntil(5_000) { "loaded(h-itt-retry)" in events }

        // 500 ms, then 500 × 3 = 1500, then 4500 capped at 1500.
        val gaps = times.zipWithNext { a, b -> b - a }
        // The upper bound of 4500 for the later gaps would be reached by an uncapped delay of 1500
        // × 3, so the range also proves the cap.
        listOf(500L until 1_500L, 1_500L until 4_500L, 1_500L until 4_500L).zip(gaps).forEach { (range, gap) ->
            assertTrue("gaps $gaps", gap in range)
        }
        // Events has no handler for failed loads, so the list holds only the final loaded event.
        assertEquals(listOf("loaded(h-itt-retry)"), events)
    }

    @Test
    fun `an ad whose show fails is told to the listener and loaded again`() {
        // A TestNetwork instance whose params make its show fail; the adapter's error code and
        // name appear in the ShowError message.
        placement("h-itt-showfail", JsonParser.parseString(
            """{"id": "t-showfail", "name": "TestNetwork", "ecpm": 1.0, "timeout": 5000,
                "classname": "${TestNetwork::class.java.name}", "params": {"show": "fail"}}"""
        ).asJsonObject)
        val ads = XMediatorAds.interstitial
        ads.load("h-itt-showfail")
        MainLooper.runUntil { "loaded(h-itt-showfail)" in events }

        ads.show("h-itt-showfail", activity)
        // After the failed show the SDK loads the placement again, so the test waits for a second
        // loaded event.
        MainLooper.runUntil { events.count { it == "loaded(h-itt-showfail)" } == 2 }
        assertEquals(
            listOf("loaded(h-itt-showfail)", "failedToShow(h-itt-showfail, Show failed. Adapter code 3. Adapter error name test_show_error.)", "loaded(h-itt-showfail)"),
            events
        )
    }

    @Test
    fun `show before a load is NotRequested and during the load is Loading, told to the listener until it is removed`() {
        val ads = XMediatorAds.rewarded
        // h-rew-never is never added to the config, so this show reports not requested.
        ads.show("h-rew-never", activity)
        placement("h-rew-slow", appLovin(1.0), type = "rewarded")
        // Waterfall replies are held for 1500 ms, so the show right after load finds the placement
        // still loading. clearFaults in finally removes the delay even if the wait fails.
        backend.delay("xmediator/waterfall", 1500)
        try {
            ads.load("h-rew-slow")
            ads.show("h-rew-slow", activity)
            MainLooper.runUntil { "loaded(h-rew-slow)" in events }
        } finally {
            backend.clearFaults()
        }
        assertEquals(
            listOf("failedToShow(h-rew-never, Not requested.)", "failedToShow(h-rew-slow, Is loading.)", "loaded(h-rew-slow)"),
            events
        )

        // After removal, a further failing show must add nothing, so the count stays at the three
        // events above.
        ads.removeListener(listener)
        ads.show("h-rew-never", activity)
        MainLooper.runFor(50)
        assertEquals(3, events.size)
    }

    @Test
    fun `a banner created through XMediatorAds loads, makes its impression in its ad space and loads again when reloading is allowed`() {
        val ads = XMediatorAds.banner
        placement("h-ban", appLovin(1.0), type = "banner")
        // The banner is created, given ad space top and put into the activity's layout before the
        // wait, and its impression must carry that ad space.
        ads.create("h-ban", Banner.Size.Phone)
        ads.setAdSpace("h-ban", "top")
        activity.setContentView(FrameLayout(activity).apply { addView(ads.getView("h-ban")) })
        MainLooper.runUntil { "impression(h-ban, AppLovin, top)" in events }
        assertTrue(ads.isReady("h-ban"))

        // A second load on a ready banner makes no waterfall request while
        // allow_banner_reloading_enabled is off; 500 ms of looper time gives it the chance to.
        ads.load("h-ban")
        MainLooper.runFor(500)
        assertEquals(1, waterfallRequests("h-ban"))
        val toggles = XMediatorToggles.all
        // Adding the toggle to the current set lets the same load request again, and the saved set
        // is put back in finally.
        XMediatorToggles.setInternalToggles(toggles + "allow_banner_reloading_enabled")
        try {
            ads.load("h-ban")
            MainLooper.runUntil { events.count { it == "loaded(h-ban)" } == 2 }
        } finally {
            XMediatorToggles.setInternalToggles(toggles)
        }
        assertEquals(2, waterfallRequests("h-ban"))
    }

    @Test
    fun `adapters get the activity the SDK was started with, or a live one of the app when use_top_activity is on`() {
        // A second live activity is created and the one the SDK was started with is destroyed
        // before either provider call.
        Robolectric.buildActivity(Activity::class.java).setup()
        started.destroy()
        val toggles = XMediatorToggles.all
        try {
            // With use_top_activity off, the provider still returns the activity given to
            // startWith, even though it has been destroyed.
            assertSame(activity, DependencyContainer.activityProvider.provide())
            XMediatorToggles.setInternalToggles(toggles + "use_top_activity")
            // The lifecycle callbacks dropped the destroyed one; which live one comes first is not ordered.
            val top = DependencyContainer.activityProvider.provide()
            assertTrue(top !== activity && top?.isDestroyed == false)
        } finally {
            XMediatorToggles.setInternalToggles(toggles)
        }
    }

    @Test
    fun `the facade hands user properties, consent, purchases, the CMP and the debugging suite on to the SDK`() {
        // Both values are set through the facade and must show up in the body of the next
        // waterfall request.
        XMediatorAds.userProperties = UserProperties(userId = "user-7")
        XMediatorAds.consentInformation = ConsentInformation(hasUserConsent = false, doNotSell = true)
        // The SDK stores the consent in the background.
        MainLooper.runUntil { XMediatorAds.consentInformation.doNotSell == true }
        placement("h-itt-facade", appLovin(1.0))
        XMediatorAds.interstitial.load("h-itt-facade")
        MainLooper.runUntil { waterfallRequests("h-itt-facade") == 1 }
        // single throws unless exactly one waterfall request carries this placement id.
        val request = backend.requests("xmediator/waterfall").single { it.header("x3m-placement-id") == "h-itt-facade" }.json()
        assertEquals("user-7", request.getAsJsonObject("user_properties")["app_user_id"].asString)
        assertFalse(request.getAsJsonObject("consent")["has_user_consent"].asBoolean)
        assertTrue(request.getAsJsonObject("consent")["do_not_sell"].asBoolean)

        // The purchase only has to reach the backend's purchase endpoint; its body is not checked.
        XMediatorAds.eventTracker.track(PurchaseEvent(4.99, "EUR", "gems-100", "100 gems"))
        MainLooper.runUntil { backend.requests("xmediator/purchase").isNotEmpty() }

        var cmpError: CMPProviderError? = null
        // The callback must be called with a non-null CMPProviderError, and afterwards the privacy
        // form reports that it is unavailable.
        XMediatorAds.cmpProvider.showPrivacyForm(activity) { cmpError = it }
        MainLooper.runUntil { cmpError != null }
        assertFalse(XMediatorAds.cmpProvider.isPrivacyFormAvailable(activity))

        XMediatorAds.openDebuggingSuite(activity)
        // The suite activity is read back from the shadow of the activity passed in, so
        // openDebuggingSuite starts it from that activity.
        assertEquals(DebuggingSuiteActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /**
     * Counts waterfall requests by their x3m-placement-id header, which is how the tests tell how
     * many loads reached the backend.
     */
    private fun waterfallRequests(placementId: String) =
        backend.requests("xmediator/waterfall").count { it.header("x3m-placement-id") == placementId }

    /**
     * Returns an existing placement with this id unchanged, ignoring the given instances and type.
     * Otherwise it builds one with the instances in order and appends it to the config's
     * placements.
     */
    private fun placement(id: String, vararg instances: JsonObject, type: String = "interstitial"): JsonObject {
        placements.firstOrNull { it.asJsonObject["id"].asString == id }?.let { return it.asJsonObject }
        val placement = JsonObject().apply {
            addProperty("id", id)
            addProperty("type", type)
            add("instances", JsonArray().also { array -> instances.forEach { array.add(it) } })
        }
        placements.add(placement)
        return placement
    }

    /**
     * The instance id and zone id both embed the eCPM, so an eCPM of 3.0 gives al-3.0 and
     * al-zone-3.0, and instances with different eCPMs never share an id.
     */
    private fun appLovin(ecpm: Double) = JsonParser.parseString(
        """{"id": "al-$ecpm", "name": "AppLovin", "ecpm": $ecpm, "timeout": 5000,
            "classname": "com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork",
            "params": {"zone_id": "al-zone-$ecpm"}}"""
    ).asJsonObject

    /**
     * Each callback appends a string of the form name(placementId, details). The tests compare
     * these exact strings, so changing a format breaks their expected lists.
     */
    private inner class Events : InterstitialAds.Listener, RewardedAds.Listener, AppOpenAds.Listener, BannerAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded($placementId)" }
        override fun onShowed(placementId: String) { events += "showed($placementId)" }
        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            // A missing ad space prints as null, as the rewarded and app-open expectations show.
            events += "impression($placementId, ${impressionData.adNetwork}, ${impressionData.adSpace})"
        }
        override fun onClicked(placementId: String) { events += "clicked($placementId)" }
        override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow($placementId, ${showError.message})" }
        override fun onDismissed(placementId: String) { events += "dismissed($placementId)" }
        override fun onEarnedReward(placementId: String) { events += "earnedReward($placementId)" }
    }

    private companion object {
        const val APP_KEY = "demoorg-demoapp-android"
        /**
         * Kept in the companion so every activity outlives its test instance, as setUp requires.
         */
        val activities = mutableListOf<Activity>()
    }
}
