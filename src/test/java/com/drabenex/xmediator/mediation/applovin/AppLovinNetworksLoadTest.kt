/*
 * Runs the AppLovin, MAX and MAX post-bid network classes through the full core against the shared
 * AdBackend. setUp turns on the adapter configuration toggle in the init reply, initializes
 * XMediatorSdk and waits for both callbacks, then saves the partner list. Each test adds
 * placements to the backend config with instance() and placement() and loads them through
 * DependencyContainer's ad provider inside MainLooper.drive. It then shows the result with show()
 * or showBanner() and compares the AdapterEvents list. tearDown removes the added placements and
 * restores the partners, since the config and InitializationState outlive each test.
 */
package com.drabenex.xmediator.mediation.applovin

import android.widget.FrameLayout
import com.applovin.sdk.AppLovinSdk
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BiddingMode
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The three AppLovin networks as the core reaches them: partners of the stand-in backend's init
 * reply, instances of its waterfalls (classname + params), loaded through the ad provider and
 * shown through the adapter contract on the stand-in AppLovin SDK.
 */
@RunWith(RobolectricTestRunner::class)
class AppLovinNetworksLoadTest {

    private val backend = AdBackend.shared()
    /**
     * A getter, so every access reads the placements array of the current config.
     */
    private val placements get() = backend.config().getAsJsonArray("placements")
    /**
     * Every placement this test adds, so tearDown can take them out of the shared config again.
     */
    private val added = mutableListOf<JsonObject>()
    private val activity = newActivity()
    private var partners: List<Partner> = emptyList()
    private var mediation: MediationResult? = null

    @Before
    fun setUp() {
        HostSupplier.host = backend.baseUrl()
        // A reply that lets the SDK pass settings on to the networks (their update()).
        val toggles = backend.config().getAsJsonObject("init").getAsJsonArray("toggles")
        // Added only when missing, because setUp runs before every test against the same config.
        if (!toggles.contains(JsonPrimitive(ADAPTER_CONFIGURATION))) toggles.add(ADAPTER_CONFIGURATION)
        var initialized: InitResult? = null
        // The first callback receives the init result and the second the mediation result. The
        // wait below needs both.
        XMediatorSdk.initialize(activity, "demoorg-demoapp-android", InitSettings.Builder().build(), { initialized = it }) { mediation = it }
        // Waits in 10 ms steps until both callbacks have fired.
        MainLooper.drive { while (initialized == null || mediation == null) delay(10) }
        // Saved so loadBid can derive a changed partner list and tearDown can put this one back.
        partners = InitializationState.networks
        // The SDK (and MAX with it) was initialized once for the whole run, with another test's
        // activity; MAX's bidders use the activity it last saw, as in an app with one activity.
        XMediatorMaxMediationNetwork.activityRef = WeakReference(activity)
        XMediatorMaxPostbidMediationNetwork.activityRef = WeakReference(activity)
    }

    @After
    fun tearDown() {
        // Removes exactly the placement objects this test added, leaving the rest of the shared
        // config as it was.
        added.forEach { placements.remove(it) }
        // Undoes any bidConfig change loadBid made to the Max partner.
        InitializationState.networks = partners
    }

    @Test
    fun `the init reply's partners initialize the AppLovin, MAX and MAX post-bid networks`() {
        // mediation was filled in setUp. Each network's init result is keyed by its name.
        val results = mediation!!.networks.associateBy { it.name }
        listOf("AppLovin", "Max", "MaxPostbid").forEach { assertTrue(it, results[it] is NetworkInitResult.Success) }
    }

    @Test
    fun `the user id set on the SDK reaches the AppLovin SDK through MAX post-bid's update`() {
        XMediatorSdk.setUserProperties(UserProperties(userId = "user-42"))
        val settings = AppLovinSdk.getInstance(activity).settings
        // Polls for up to 10 s. withTimeoutOrNull gives null on timeout instead of throwing, so
        // the assertion below reports the failure.
        MainLooper.drive { withTimeoutOrNull(10000) { while (settings.userIdentifier != "user-42") delay(10) } }
        assertEquals("user-42", settings.userIdentifier)
    }

    @Test
    fun `AppLovin zone interstitial loads and shows`() {
        // A single AppLovin instance on a zone, loaded with the default interstitial target.
        val result = load(placement(instance(APPLOVIN, "zone_id" to "t-itt-zone")))
        assertEquals(listOf("showed", "clicked", "dismissed"), show(result).events)
    }

    @Test
    fun `AppLovin zone rewarded loads, shows and rewards before the dismissal`() {
        // The rewarded target makes the loaded adapter Rewardable, so show() also wires the reward
        // listener and "reward" can appear.
        val result = load(placement(instance(APPLOVIN, "zone_id" to "t-rew-zone"), type = "rewarded"), AdTarget.rewarded)
        assertEquals(listOf("showed", "clicked", "reward", "dismissed"), show(result).events)
    }

    @Test
    fun `AppLovin zone banner loads its view and forwards clicks`() {
        // Zone banners report only the click. No "showed" or "impression" is expected.
        val result = load(placement(instance(APPLOVIN, "zone_id" to "t-ban-zone"), type = "banner"), AdTarget.phone)
        assertEquals(listOf("clicked"), showBanner(result).events)
    }

    @Test
    fun `MAX post-bid app open, interstitial and rewarded load by ad unit and show`() {
        val toggles = XMediatorToggles.all
        // Loading an app open placement needs this toggle. The previous set is restored in finally
        // so later loads and tests see the original toggles.
        XMediatorToggles.setInternalToggles(toggles + "app_open_ad_enabled")
        val appOpen = try {
            load(placement(instance(POSTBID, "adunit_id" to "t-apo-unit"), type = "app_open"), AdTarget.appOpen)
        } finally {
            XMediatorToggles.setInternalToggles(toggles)
        }
        assertEquals(listOf("showed", "impression", "clicked", "dismissed"), show(appOpen).events)
        val interstitial = load(placement(instance(POSTBID, "adunit_id" to "t-itt-unit")))
        // The winning post-bid result reports AppLovin as its sub-network.
        assertEquals("AppLovin", interstitial.result.firstSuccess?.subNetwork)
        assertEquals(listOf("showed", "impression", "clicked", "dismissed"), show(interstitial).events)
        val rewarded = load(placement(instance(POSTBID, "adunit_id" to "t-rew-unit"), type = "rewarded"), AdTarget.rewarded)
        assertEquals(listOf("showed", "impression", "clicked", "reward", "dismissed"), show(rewarded).events)
    }

    @Test
    fun `MAX post-bid banner loads its view, then reports the impression and clicks`() {
        val result = load(placement(instance(POSTBID, "adunit_id" to "t-ban-unit"), type = "banner"), AdTarget.mrec)
        assertEquals(listOf("impression", "clicked"), showBanner(result).events)
    }

    @Test
    fun `a won MAX interstitial bid is its revenue x 1000 and its cached ad is what shows`() {
        val result = loadBid("interstitial", AdTarget.interstitial, "t-max-itt")
        // ecpmOf turns the ad unit's hashCode into k from 0 to 9 with floorMod, which never goes
        // negative. It then gives (1 + k) / 1000 × 1000, an eCPM from 1 to 10. The same value must
        // appear as the bid and as the impression's eCPM.
        assertEquals(ecpmOf("t-max-itt"), result.result.firstSuccess?.ecpm)
        val events = show(result)
        assertEquals(listOf("showed", "impression", "clicked", "dismissed"), events.events)
        assertEquals(ecpmOf("t-max-itt"), events.impression?.ecpm)
    }

    @Test
    fun `a won MAX rewarded bid shows its cached ad and forwards the reward`() {
        val result = loadBid("rewarded", AdTarget.rewarded, "t-max-rew")
        assertEquals(listOf("showed", "impression", "clicked", "reward", "dismissed"), show(result).events)
    }

    @Test
    fun `a won MAX banner bid serves its cached view`() {
        // The banner view comes from the won bid's cached ad, and clicks on it reach the listener.
        val result = loadBid("banner", AdTarget.phone, "t-max-ban")
        assertEquals(listOf("impression", "clicked"), showBanner(result).events)
    }

    @Test
    fun `a zone the SDK cannot fill is the core's load failure with the SDK's code`() {
        // An empty zone_id is used as a zone the SDK cannot fill. Loading is expected to end in a
        // NoFill failure.
        val failure = MainLooper.drive { loadEither(placement(instance(APPLOVIN, "zone_id" to "")), AdTarget.interstitial) } as Either.Error
        // The failure keeps one result per instance. The only instance failed with an
        // AdapterError.
        val instance = (failure.error as WaterfallFailure.NoFill).loadResult.instances.single() as AdapterLoadResult2.AdapterError
        // The SDK's own code, 204, is carried through as the LoadFailed adapter code.
        assertEquals(204, (instance.error as InstanceError.LoadFailed).adapterCode)
    }

    @Test
    fun `showing a post-bid ad that is used up is the core's show failure with the SDK's code`() {
        val result = load(placement(instance(POSTBID, "adunit_id" to "t-used-unit")))
        // The first show uses up the post-bid ad. Its events are not checked.
        show(result)
        val again = show(result)
        // The second show of the same ad fails with ShowFailed carrying the SDK's code 400.
        assertEquals(400, (again.showError as AdapterShowError.ShowFailed).adapterCode)
    }

    // What the stand-in's MAX ads earn for an ad unit (see MaxFullscreenAd), as an eCPM.
    private fun ecpmOf(adUnitId: String) = (1 + Math.floorMod(adUnitId.hashCode(), 10)) / 1000.0f * 1000f

    /**
     * A placement whose only instance is the MAX client bidder, with the MAX partner bidding on the
     * given ad unit for it; the prebid's local params carry the loaded ad to the instance.
     */
    private fun loadBid(type: String, target: AdTarget, adUnitId: String): LoadableResult {
        // nanoTime makes the placement id unique within the run. It also keys the Max partner's
        // bidConfig.
        val id = "t-bid-$type-${System.nanoTime()}"
        val slot = mapOf("bid_id" to adUnitId, "ad_type" to type)
        // Only the Max partner is replaced, by a copy whose bidConfig maps this placement id to
        // one slot bidding on adUnitId. tearDown restores the saved list.
        InitializationState.networks = partners.map {
            if (it.name == "Max") it.copy(bidConfig = linkedMapOf<String, Any>(id to listOf(slot))) else it
        }
        // The placement's only instance is the MAX network class, renamed to "Max" and set to
        // client bidding to match the partner above.
        val bidder = instance(MAX).apply { addProperty("name", "Max"); addProperty("mode", "CLIENT_BIDDING") }
        return load(placement(bidder, type = type, id = id), target)
    }

    private fun show(result: LoadableResult): AdapterEvents {
        val events = AdapterEvents()
        // The first loaded adapter must be Showable. A Rewardable one also gets the reward
        // listener.
        val ad = result.firstLoadable as Showable
        ad.showListener = events
        (ad as? Rewardable)?.rewardListener = events
        ad.show(activity)
        // Idles three times so callbacks posted by other callbacks are also delivered.
        repeat(3) { idleMain() }
        return events
    }

    private fun showBanner(result: LoadableResult): AdapterEvents {
        val events = AdapterEvents()
        val banner = result.firstLoadable as BannerAdapter
        banner.showListener = events
        // The banner view must exist after a successful load. Putting it in the activity's content
        // lets it attach before the click.
        val view = banner.view!!
        activity.setContentView(FrameLayout(activity).apply { addView(view) })
        repeat(3) { idleMain() }
        // performClick on the view is the click the adapter is expected to forward.
        view.performClick()
        repeat(3) { idleMain() }
        return events
    }

    private fun instance(classname: String, vararg params: Pair<String, String>) = JsonObject().apply {
        // The id combines the count of added placements with nanoTime, so two instances never
        // share one.
        addProperty("id", "t-${added.size}-${System.nanoTime()}")
        // The name is the class's simple name, for example XMediatorAppLovinMediationNetwork.
        addProperty("name", classname.substringAfterLast('.'))
        addProperty("classname", classname)
        add("params", JsonObject().apply {
            // Every instance gets this SDK key first. A caller pair with the same key would
            // replace it, since a JsonObject keeps one value per key.
            addProperty("sdk_key", "standin-applovin-sdk-key")
            params.forEach { (key, value) -> addProperty(key, value) }
        })
        addProperty("ecpm", 1.0)
        addProperty("timeout", 5000)
        addProperty("priority", 1)
    }

    private fun placement(vararg instances: JsonObject, type: String = "interstitial", id: String = "t-${System.nanoTime()}"): String {
        val placement = JsonObject().apply {
            addProperty("id", id)
            addProperty("type", type)
            add("instances", JsonArray().apply { instances.forEach { add(it) } })
        }
        // Added to the live config, where the next waterfall request for this id finds it, and
        // recorded for removal in tearDown.
        placements.add(placement)
        added += placement
        return id
    }

    private suspend fun loadEither(placementId: String, target: AdTarget) =
        DependencyContainer.adProvider.createAdProvider(target, placementId).loadAd(AdLoadData(placementId, CustomProperties()))

    private fun load(placementId: String, target: AdTarget = AdTarget.interstitial): LoadableResult =
        (MainLooper.drive { loadEither(placementId, target) } as Either.Success).value

    private companion object {
        /**
         * The init toggle that setUp adds so the SDK passes settings on to the networks.
         */
        const val ADAPTER_CONFIGURATION = "mediation_adapter_configuration_enabled"
        /**
         * Full class names of the three networks. An instance's classname is what the core uses to
         * reach the network.
         */
        const val APPLOVIN = "com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork"
        const val MAX = "com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork"
        const val POSTBID = "com.drabenex.xmediator.mediation.applovin.XMediatorMaxPostbidMediationNetwork"
    }
}
