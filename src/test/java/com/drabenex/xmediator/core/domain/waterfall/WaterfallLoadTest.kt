/*
 * Runs the waterfall against the backend with placements that each test adds to the backend's
 * config. placement() builds a placement from instance() entries, whose "outcome" param drives
 * RuleNetwork. load() then runs it through a provider inside MainLooper.drive. Each test checks
 * the returned result and the requests the backend recorded. setUp initializes the SDK against the
 * backend and saves the networks and toggles. Tests change that process-wide state, so tearDown
 * removes the added placements, clears backend faults and restores what was saved.
 */
package com.drabenex.xmediator.core.domain.waterfall

import android.app.Activity
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.cache.CacheConfiguration
import com.drabenex.xmediator.core.domain.cache.InstanceCachingConfig
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BiddingMode
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.prebid.entities.BidResults
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.PhaseType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.infrastructure.api.cache.CachingWaterfallApi
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The waterfall as the ad formats reach it: AdProviderFactory → ManualAdProvider →
 * WaterfallResolver → WaterfallLoader, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class WaterfallLoadTest {

    /**
     * One backend for all tests; its recorded requests build up across tests, so assertions take
     * the last request or count from a saved size.
     */
    private val backend = AdBackend.shared()
    private val placements get() = backend.config().getAsJsonArray("placements")
    /**
     * Placements this test added, so tearDown can take them out of the shared config again.
     */
    private val added = mutableListOf<JsonObject>()
    private var partners: List<Partner> = emptyList()
    private var toggles: Set<String> = emptySet()

    @Before
    fun setUp() {
        // Must be set before initialize so the SDK talks to this backend.
        HostSupplier.host = backend.baseUrl()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var initialized: InitResult? = null
        XMediatorSdk.initialize(activity, "demoorg-demoapp-android", InitSettings.Builder().build(), { initialized = it })
        // Runs the main looper until the init callback has fired; there is no timeout here.
        MainLooper.drive { while (initialized == null) delay(10) }
        partners = InitializationState.networks
        toggles = XMediatorToggles.all
        // Drops loads recorded during init or by earlier tests.
        RuleNetwork.loads.clear()
    }

    @After
    fun tearDown() {
        added.forEach { placements.remove(it) }
        backend.clearFaults()
        XMediatorToggles.setInternalToggles(toggles)
        InitializationState.networks = partners
        // Only the instance-caching tests set adCache; null puts it back.
        InitializationState.adCache = null
    }

    @Test
    fun `instances load in order until one fills, the rest stay unused`() {
        // a fails, b fills, c is never reached.
        val id = placement(instance("a", "no_fill"), instance("b", "fill"), instance("c", "fill"))

        val result = success(load(id))

        assertEquals(listOf("a", "b"), RuleNetwork.loads.map { it["ad_instance_iid"] })
        // One result per instance, in placement order: a's error, b's info, c unused.
        assertEquals(
            listOf(AdapterLoadResult2.AdapterError::class, AdapterLoadResult2.AdapterInfo::class, AdapterLoadResult2.Unused::class),
            result.result.instances.map { it::class },
        )
        assertEquals("b", result.result.firstSuccess?.information?.id)
        val request = backend.requests("xmediator/waterfall").last()
        assertEquals(id, request.header("x3m-placement-id"))
        assertEquals("interstitial", request.header("x3m-adtype"))
        // The request's lifecycle id is the one the returned result carries.
        assertEquals(result.result.adLifecycle.lifecycleId, request.body.asJsonObject["lifecycle_id"].asString)
    }

    @Test
    fun `no instance fills - no fill with every instance's error`() {
        val id = placement(instance("a", "no_fill"), instance("b", "no_fill"))

        val failure = load(id) as Either.Error

        val noFill = failure.error as WaterfallFailure.NoFill
        // NoFill still holds every instance's result, in placement order.
        assertEquals(listOf("a", "b"), noFill.loadResult.instances.map { it.information.id })
        assertTrue(noFill.loadResult.instances.all { it is AdapterLoadResult2.AdapterError })
    }

    @Test
    fun `a failed waterfall request is a request error and loads nothing`() {
        val id = placement(instance("a", "fill"))
        // The backend answers the waterfall request with status 500, so no instance list arrives
        // and RuleNetwork records no load.
        backend.fail("xmediator/waterfall", 500, 1)

        val failure = load(id) as Either.Error

        assertTrue(failure.error is WaterfallFailure.RequestError)
        assertTrue(RuleNetwork.loads.isEmpty())
    }

    @Test
    fun `an instance that does not answer within its timeout fails and the next one loads`() {
        // "silent" calls no listener, so only the 300 ms timeout ends a's load.
        val id = placement(instance("a", "silent", timeout = 300), instance("b", "fill"))

        val result = success(load(id))

        val timedOut = result.result.instances[0] as AdapterLoadResult2.AdapterError
        assertEquals(InstanceError.Timeout, timedOut.error)
        assertEquals("b", result.result.firstSuccess?.information?.id)
    }

    @Test
    fun `an instance whose class is not on the class path fails with an invalid class name`() {
        // addProperty replaces the classname set by instance() with one that no class has.
        val unknown = instance("a", "fill").apply { addProperty("classname", "com.drabenex.xmediator.mediation.NoSuchNetwork") }
        val id = placement(unknown, instance("b", "fill"))

        val result = success(load(id))

        // The error is kept for a, and the waterfall goes on to b.
        assertEquals(InstanceError.InvalidClassname, (result.result.instances[0] as AdapterLoadResult2.AdapterError).error)
        assertEquals("b", result.result.firstSuccess?.information?.id)
    }

    @Test
    fun `a rewarded placement loads its instance through the rewarded adapter`() {
        val id = placement(instance("a", "fill"), type = "rewarded")

        // The rewarded target makes the provider build the ad through createRewardedAdapter, which
        // the RewardedAd type shows.
        val result = success(load(id, AdTarget.rewarded))

        assertTrue(result.firstLoadable is RuleNetwork.RewardedAd)
    }

    @Test
    fun `the client bid goes out as a prebid and its winning instance loads with the bid's local params`() {
        val id = "rule-bid"
        // A client-bidding partner backed by RuleNetwork whose map ties this placement id to bid
        // slot "slot-1" of type interstitial.
        InitializationState.networks = listOf(
            Partner(
                "rulebidder", "RuleBidder", RuleNetwork::class.java.name, emptyMap(),
                linkedMapOf<String, Any>(id to listOf(mapOf("bid_id" to "slot-1", "ad_type" to "interstitial"))),
                5000, false, BiddingMode.CLIENT_BIDDING,
            )
        )
        // Named after the partner and marked client bidding; the checks below expect the bid's
        // eCPM and local param on this instance.
        val bidding = instance("bid", "fill").apply {
            addProperty("name", "RuleBidder")
            addProperty("mode", "CLIENT_BIDDING")
        }
        // A fixed id so it matches the key in the partner's map.
        placement(bidding, instance("b", "fill"), id = id)

        val result = success(load(id))

        val prebid = backend.requests("xmediator/waterfall").last().body.asJsonObject.getAsJsonArray("prebids")[0].asJsonObject
        assertEquals("slot-1", prebid["bid_id"].asString)
        assertEquals(RuleNetwork.BID_ECPM, prebid["ecpm"].asFloat)
        assertEquals("bid", result.result.firstSuccess?.information?.id)
        // The fill reports the bid's 7.5, not the 1.0 eCPM that instance() gives.
        assertEquals(RuleNetwork.BID_ECPM, result.result.firstSuccess?.ecpm)
        // Only "bid" loaded, and its params carry the very BID_OBJECT the bidder returned.
        assertSame(RuleNetwork.BID_OBJECT, RuleNetwork.loads.single()["bid_object"])
    }

    @Test
    fun `the post-bid phase asks for the next waterfall and its fill is the result`() {
        // A next phase named "postbid" with one instance that fills.
        val phase = JsonObject().apply {
            addProperty("id", "postbid")
            add("instances", JsonArray().apply { add(instance("p", "fill")) })
        }
        // a fails, so the first phase ends without a fill and the next phase must be asked for.
        val id = placement(instance("a", "no_fill"), extra = mapOf("next_phase" to phase))

        val result = success(load(id))

        assertEquals("p", result.result.firstSuccess?.information?.id)
        val first = backend.requests("xmediator/waterfall").last()
        // The next request names the phase and the placement, and reports the first phase's result
        // as "failure".
        val next = backend.requests("xmediator/waterfall/next").last().body.asJsonObject
        assertEquals("postbid", next.getAsJsonObject("next_phase")["id"].asString)
        assertEquals(id, next["placement_id"].asString)
        assertEquals(first.header("x3m-placement-id"), id)
        assertEquals("failure", next.getAsJsonArray("waterfall_result")[0].asJsonObject["result"].asString)
    }

    @Test
    fun `with request caching on, a reply is served from the cache until its TTL ends or the session changes`() {
        // Adds the toggle to the saved set instead of replacing it.
        XMediatorToggles.setInternalToggles(toggles + "requests_caching_enabled")
        // A TTL of 1000, which the 1100 ms sleep below outlasts.
        val id = placement(instance("a", "fill"), extra = mapOf("cache_ttl" to JsonParser.parseString("1000")))
        val before = backend.requests("xmediator/waterfall").size

        success(load(id))
        success(load(id))
        // Two loads, one request: the second reply came from the cache.
        assertEquals(before + 1, backend.requests("xmediator/waterfall").size)

        // A new session drops the cached reply.
        DependencyContainer.initializationState.observers.filterIsInstance<CachingWaterfallApi>().forEach { it.onSessionChanged() }
        success(load(id))
        assertEquals(before + 2, backend.requests("xmediator/waterfall").size)

        // After the TTL has passed, the load asks the backend again, giving the third request.
        Thread.sleep(1100)
        success(load(id))
        assertEquals(before + 3, backend.requests("xmediator/waterfall").size)
    }

    @Test
    fun `with instance caching on, an unused server-bid instance is kept and loads first in a later waterfall it beats`() {
        XMediatorToggles.setInternalToggles(toggles + "instance_caching_enabled")
        InitializationState.adCache = InstanceCachingConfig(null, mapOf(AdTarget.interstitial to CacheConfiguration(2)))
        InitializationState.networks = listOf(
            Partner("ruleserver", "RuleServer", RuleNetwork::class.java.name, emptyMap(), null, 5000, false, BiddingMode.SERVER_BIDDING)
        )
        // A server-bid instance at 5.0 with "cb" set, next to a at the default 1.0.
        val serverBid = instance("s", "fill", ecpm = 5.0).apply {
            addProperty("name", "RuleServer")
            addProperty("mode", "SERVER_BIDDING")
            addProperty("cb", true)
        }
        val sbic = mapOf("sbic" to JsonParser.parseString("true"))
        val first = placement(instance("a", "fill"), serverBid, extra = sbic)
        // Index of the first waterfall request this test makes, for reading its prebids below.
        val prebid = backend.requests("xmediator/waterfall").size
        // a is listed first and fills, so s is left unused.
        assertEquals("a", success(load(first)).result.firstSuccess?.information?.id)
        // The token from getServerParams goes out as a prebid param.
        assertEquals("rule-token", backend.requests("xmediator/waterfall")[prebid].body.asJsonObject
            .getAsJsonArray("prebids")[0].asJsonObject.getAsJsonObject("params")["token"].asString)

        // The RuleServer partner is gone for the second load, so s can only come from what the
        // first load kept.
        InitializationState.networks = partners
        val second = placement(instance("x", "fill"), extra = sbic)
        // The second placement has only x at 1.0, and the kept s at 5.0 beats it.
        val result = success(load(second))

        assertEquals("s", result.result.firstSuccess?.information?.id)
        // a loaded in the first waterfall and s in the second; x never loaded.
        assertEquals(listOf("a", "s"), RuleNetwork.loads.map { it["ad_instance_iid"] })
    }

    @Test
    fun `with instance caching on, a server-bid instance the cache has no room for is reported as discarded at the fill's eCPM`() {
        XMediatorToggles.setInternalToggles(toggles + "instance_caching_enabled")
        InitializationState.adCache = InstanceCachingConfig(null, mapOf(AdTarget.interstitial to CacheConfiguration(1)))
        InitializationState.networks = listOf(
            Partner("ruleserver", "RuleServer", RuleNetwork::class.java.name, emptyMap(), null, 5000, false, BiddingMode.SERVER_BIDDING)
        )
        // Two server-bid instances, s1 at 5.0 and s2 at 4.0.
        val (high, low) = listOf("s1" to 5.0, "s2" to 4.0).map { (iid, ecpm) ->
            instance(iid, "fill", ecpm = ecpm).apply { addProperty("name", "RuleServer"); addProperty("mode", "SERVER_BIDDING"); addProperty("cb", true) }
        }
        val id = placement(instance("a", "fill"), high, low, extra = mapOf("sbic" to JsonParser.parseString("true")))

        success(load(id))

        // Looks through every events request for this placement's event that lists discarded bid
        // instances.
        fun reported() = backend.requests("xmediator/events").flatMap { it.json().getAsJsonArray("events") }.map { it.asJsonObject }
            .firstOrNull { it["placement_id"].asString == id && it.has("discarded_bid_instances") }
        // Events arrive after the load returns, so this polls every 50 ms, driving the main
        // looper, for up to 15 seconds.
        MainLooper.drive { withTimeout(15_000) { while (reported() == null) delay(50) } }
        val discarded = reported()!!.getAsJsonArray("discarded_bid_instances").single().asJsonObject
        // The lower bid, s2, is the one discarded.
        assertEquals("s2", discarded["id"].asString)
        // 1.0 is a's default eCPM, the fill's price.
        assertEquals(1.0f, discarded["first_loss_price"].asFloat)
    }

    @Test
    fun `with fast first impression on, a repository loader loads the fast instances first and a fast fill stands when the main list does not fill`() {
        XMediatorToggles.setInternalToggles(toggles + "fast_first_impression_enabled")
        // The fast list holds one instance that fills.
        val fast = mapOf("fast_impression_instances" to JsonArray().apply { add(instance("f", "fill")) })
        val id = placement(instance("a", "no_fill"), extra = fast)
        // Built from the ad repository, not a provider, so the fast list is used as the test
        // expects.
        val loader = DependencyContainer.adRepository.createAdLoader(
            id, "rule", DependencyContainer.createEventTracker(id, AdType.INTERSTITIAL, "rule"), null, AdType.INTERSTITIAL,
        )

        val result = success(MainLooper.drive {
            // Loads with no bid results and empty custom properties.
            loader.loadAd(DependencyContainer.adLifecycleFactory.create(id), BidResults(emptyList(), emptyList()), CustomProperties())
        })

        // The fast instance f loaded before the main list's a.
        assertEquals(listOf("f", "a"), RuleNetwork.loads.map { it["ad_instance_iid"] })
        assertEquals("f", result.result.firstSuccess?.information?.id)
        // The fill came from the fast list, so the waterfall type is FAST.
        assertEquals(PhaseType.FAST, result.result.waterfallType)
    }

    /**
     * Defaults: 5000 timeout, 1.0 eCPM, priority 1. The outcome goes under "params", where
     * RuleNetwork's adapters read it.
     */
    private fun instance(id: String, outcome: String, timeout: Int = 5000, ecpm: Double = 1.0) = JsonObject().apply {
        addProperty("id", id)
        addProperty("name", "RuleNet")
        addProperty("classname", RuleNetwork::class.java.name)
        add("params", JsonObject().apply { addProperty("outcome", outcome) })
        addProperty("ecpm", ecpm)
        addProperty("timeout", timeout)
        addProperty("priority", 1)
    }

    private fun placement(
        vararg instances: JsonObject,
        type: String = "interstitial",
        id: String = "rule-${added.size}-${System.nanoTime()}",
        extra: Map<String, com.google.gson.JsonElement> = emptyMap(),
    ): String {
        val placement = JsonObject().apply {
            addProperty("id", id)
            addProperty("type", type)
            add("instances", JsonArray().apply { instances.forEach { add(it) } })
            // Added last, so an extra key replaces a field of the same name.
            extra.forEach { (key, value) -> add(key, value) }
        }
        placements.add(placement)
        added += placement
        return id
    }

    /**
     * Casts without a check; an Either.Error throws ClassCastException, which fails the test.
     */
    private fun <T : LoadableResult> success(result: Either<WaterfallFailure, T>) = (result as Either.Success).value

    /**
     * Loads off the main thread while the test thread runs the main looper, which the loader and
     * the instance timeouts use.
     */
    private fun load(placementId: String, target: AdTarget = AdTarget.interstitial): Either<WaterfallFailure, LoadableResult> {
        // A new provider for each load.
        val provider = DependencyContainer.adProvider.createAdProvider(target, placementId)
        return MainLooper.drive { provider.loadAd(AdLoadData(placementId, CustomProperties())) }
    }
}
