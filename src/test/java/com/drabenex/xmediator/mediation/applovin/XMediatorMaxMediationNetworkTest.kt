package com.drabenex.xmediator.mediation.applovin

import android.app.Application
import android.widget.FrameLayout
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorMaxMediationNetworkTest {

    private val application: Application = RuntimeEnvironment.getApplication()
    private val network = XMediatorMaxMediationNetwork()
    private val activity = newActivity()
    private val consent = ConsentConfiguration(hasUserConsent = true, doNotSell = false, economicArea = null)

    // What the stand-in's MAX ads earn for an ad unit (see MaxFullscreenAd), as an eCPM.
    private fun ecpmOf(adUnitId: String) = (1 + Math.floorMod(adUnitId.hashCode(), 10)) / 1000.0f * 1000f

    @Before
    fun initialize() {
        val params = mapOf("sdk_key" to "key", "adapter_user_id" to "user-1")
        val result = runBlocking { network.initialize(params, application, WeakReference(activity)) }
        assertEquals(Either.Success<AdapterLoadError, Unit>(Unit), result)
        idleMain()
        assertEquals(Either.Success<AdapterLoadError, Boolean>(true), runBlocking { network.isInitialized(params, application) })
    }

    private fun bid(adType: AdType, adUnitId: String): BidderAdapterResponse {
        val slot = BidSlot(adType, adUnitId, null, null, null)
        val bidder = runBlocking {
            when (adType) {
                AdType.INTERSTITIAL -> network.createInterstitialBidderAdapter(BidderConfiguration(slot, consent))
                AdType.REWARDED -> network.createVideoBidderAdapter(BidderConfiguration(slot, consent))
                else -> network.createBannerBidderAdapter(BannerBidderConfiguration(slot, consent, BannerSize.Phone))
            }
        }
        val response = onMain { (bidder as Either.Success).value.getBids() }
        return (response as Either.Success).value
    }

    @Test
    fun `initialize starts the SDK with the user id`() {
        assertEquals("user-1", AppLovinSdk.getInstance(application).settings.userIdentifier)
    }

    @Test
    fun `an interstitial bid is its revenue times 1000 and the won bid shows the cached ad`() {
        val response = bid(AdType.INTERSTITIAL, "max-itt-unit")
        assertEquals(ecpmOf("max-itt-unit"), response.bid!!, 0.0001f)
        assertEquals("AppLovin", response.partnerId)
        val adapter = (runBlocking {
            network.createInterstitialAdapter(response.localExtraParams, application, WeakReference(activity))
        } as Either.Success).value
        val events = AdapterEvents()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.load()
        assertEquals("AppLovin", events.loadInfo!!.subNetwork)
        adapter.show(activity)
        idleMain()
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), events.events)
        assertEquals(ecpmOf("max-itt-unit"), events.impression!!.ecpm!!, 0.0001f)
    }

    @Test
    fun `a rewarded bid's cached ad shows and forwards the reward`() {
        val response = bid(AdType.REWARDED, "max-rew-unit")
        val adapter = (runBlocking {
            network.createRewardedAdapter(response.localExtraParams, application, WeakReference(activity))
        } as Either.Success).value
        val events = AdapterEvents()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.rewardListener = events
        adapter.load()
        adapter.show(activity)
        idleMain()
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"), events.events)
    }

    @Test
    fun `a banner bid's cached view is served and reports its impression and clicks`() {
        val response = bid(AdType.BANNER, "max-ban-unit")
        val adapter = (runBlocking {
            network.createBannerAdapter(BannerSize.Phone, response.localExtraParams, application, WeakReference(activity))
        } as Either.Success).value
        val events = AdapterEvents()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.load()
        val view = adapter.view!!
        activity.setContentView(FrameLayout(activity).apply { addView(view) })
        idleMain()
        view.performClick()
        idleMain()
        assertEquals(listOf("loaded", "impression", "clicked"), events.events)
        assertNotNull(events.impression!!.ecpm)
    }

    @Test
    fun `a waterfall instance without a cached ad is a configuration error`() {
        val result = runBlocking { network.createInterstitialAdapter(mapOf("adunit_id" to "x"), application, WeakReference(activity)) }
        assertEquals(Either.Error<AdapterLoadError, Unit>(AdapterLoadError.InvalidConfiguration), result)
    }

    @Test
    fun `a bid the SDK cannot fill is the SDK's load error`() {
        val slot = BidSlot(AdType.INTERSTITIAL, "", null, null, null)
        val bidder = (runBlocking { network.createInterstitialBidderAdapter(BidderConfiguration(slot, consent)) } as Either.Success).value
        val error = (onMain { bidder.getBids() } as Either.Error).error
        assertEquals(204, (error as AdapterLoadError.RequestFailed).adapterCode)
    }

    @Test
    fun `bidders need the activity the network last saw`() {
        XMediatorMaxMediationNetwork.activityRef = WeakReference(null)
        val slot = BidSlot(AdType.INTERSTITIAL, "max-itt-unit", null, null, null)
        val result = runBlocking { network.createInterstitialBidderAdapter(BidderConfiguration(slot, consent)) }
        assertEquals("MISSING_ACTIVITY", ((result as Either.Error).error as AdapterLoadError.RequestFailed).errorName)
    }
}
