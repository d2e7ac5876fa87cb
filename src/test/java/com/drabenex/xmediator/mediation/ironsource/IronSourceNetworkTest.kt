/*
 * Drives the ironSource adapter end to end through a StandInApp that is built before each test
 * with do-not-sell and child-directed consent. Ad tests load and show one placement through the
 * app's helpers and compare the exact callback sequence. Other checks search StandInApp.sdkCalls
 * by prefix or membership. The last two tests call the IronSource and LevelPlay mediation classes
 * directly, after the app's init has already started the SDK.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.levelplay.XMediatorLevelPlayMediation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

/**
 * The ironSource network as an app reaches it: a partner of the stand-in backend's init reply and
 * instances of its waterfalls (itt-is, rew-is, ban-is), on the stand-in ironSource SDK.
 */
@RunWith(RobolectricTestRunner::class)
class IronSourceNetworkTest {
    private lateinit var app: StandInApp

    @Before
    fun setUp() {
        // Both consent flags are true here, and the first test expects them to reach the SDK as
        // setConsent and as do_not_sell and is_child_directed metadata before init.
        app = StandInApp("IronSource", InitSettings(consentInformation = ConsentInformation(doNotSell = true, isChildDirected = true)))
    }

    @Test
    fun `the init reply's partner initializes the SDK with its app key, consent handed on first`() {
        assertTrue(app.mediation!!.networks.single { it.name == "IronSource" } is NetworkInitResult.Success)
        val calls = StandInApp.sdkCalls.toList()
        val init = calls.indexOfFirst { it.startsWith("init appKey=standin-ironsource-app-key") }
        // indexOfFirst gives -1 when no init call was logged, so the > 0 check fails then, and
        // also when init was the very first call with no consent calls ahead of it.
        assertTrue(calls.toString(), init > 0)
        // Only the set* calls before init are compared, with setMediationType dropped; the four
        // must appear in exactly this order, so a missing, extra or reordered call fails the test.
        assertEquals(
            listOf("setConsent true", "setMetaData do_not_sell=true", "setMetaData is_child_directed=true", "setMetaData is_deviceid_optout=true"),
            calls.subList(0, init).filter { it.startsWith("set") && !it.startsWith("setMediationType") },
        )
    }

    @Test
    fun `a won server bid loads through the bidding loader with its payload, and shows`() {
        val events = app.interstitial("itt-is")
        assertEquals(listOf("loaded(is-itt-bid)", "showed", "impression(IronSource, null)", "clicked", "dismissed"), events.list)
        // The prebid request is the last waterfall request whose x3m-placement-id header names
        // this placement, and its body must contain a buyer_uid field.
        val prebid = app.backend.requests("xmediator/waterfall").last { it.header("x3m-placement-id") == "itt-is" }.text
        assertTrue(prebid, prebid.contains("\"buyer_uid\""))
        assertTrue(StandInApp.sdkCalls.contains("InterstitialAdLoader.loadAd is-itt-bid-instance"))
    }

    @Test
    fun `without a bid the demand-only rewarded loads by instance id and rewards`() {
        val events = app.rewarded("rew-is")
        assertEquals(listOf("loaded(is-rew-2)", "showed", "impression(IronSource, null)", "clicked", "earnedReward", "dismissed"), events.list)
        assertTrue(StandInApp.sdkCalls.contains("loadISDemandOnlyRewardedVideo is-rew-instance-2"))
    }

    @Test
    fun `without a bid the demand-only interstitial and banner load by instance id`() {
        val placements = app.backend.config().getAsJsonArray("placements")
        for (id in listOf("itt-is", "ban-is")) {
            // deepCopy leaves the original itt-is and ban-is entries untouched, and only the
            // copies get the -direct ids.
            val direct = placements.first { it.asJsonObject["id"].asString == id }.deepCopy().asJsonObject
            direct.addProperty("id", "$id-direct")
            // Dropping every instance that has a mode property leaves only instances without one,
            // and the test expects those to load through the demand-only calls by instance id.
            direct.getAsJsonArray("instances").removeAll { it.asJsonObject.has("mode") }
            placements.add(direct)
        }
        assertEquals(listOf("loaded(is-itt-2)", "showed", "impression(IronSource, null)", "clicked", "dismissed"), app.interstitial("itt-is-direct").list)
        assertEquals("loaded(is-ban-2)", app.banner("ban-is-direct").list.first())
        assertTrue(StandInApp.sdkCalls.containsAll(listOf("loadISDemandOnlyInterstitial is-itt-instance-2", "loadISDemandOnlyBanner is-ban-instance-2")))
    }

    @Test
    fun `a won banner bid shows its view in the banner`() {
        val events = app.banner("ban-is")
        assertEquals("loaded(is-ban-bid)", events.list.first())
        assertTrue(events.list.toString(), "impression(IronSource, null)" in events.list)
    }

    @Test
    fun `the SDK has one owner - once ironSource initialized it, LevelPlay's init is a ReInitialization`() {
        // runBlocking waits for LevelPlay's initialize on the test thread, after setUp's app has
        // already initialized the shared SDK with the ironSource partner.
        val levelPlay = runBlocking {
            XMediatorLevelPlayMediation().initialize(mapOf("app_key" to "standin-levelplay-app-key"), app.activity, WeakReference(app.activity))
        }
        assertEquals(AdapterLoadError.ReInitialization, (levelPlay as Either.Error).error)
    }

    @Test
    fun `an initialized network asked about another app key answers ReInitialization`() {
        val network = XMediatorIronSourceMediationNetwork()
        // initialize runs on Dispatchers.IO while the test thread pumps the main looper, so any
        // work it posts to the main thread can run; runBlocking here would hold that looper.
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val init = GlobalScope.async(Dispatchers.IO) { network.initialize(mapOf("app_key" to "standin-ironsource-app-key"), app.activity, WeakReference(app.activity)) }
        MainLooper.runUntil { init.isCompleted }
        val sameKey = runBlocking { network.isInitialized(mapOf("app_key" to "standin-ironsource-app-key"), app.activity) }
        val otherKey = runBlocking { network.isInitialized(mapOf("app_key" to "another-app-key"), app.activity) }
        // With the key it was initialized with, the network answers Success(true); a different key
        // gets a ReInitialization error rather than false.
        assertEquals(true, (sameKey as Either.Success).value)
        assertEquals(AdapterLoadError.ReInitialization, (otherKey as Either.Error).error)
    }
}
