package com.drabenex.xmediator.mediation.applovin

import android.app.Application
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorAppLovinMediationNetworkTest {

    private val application: Application = RuntimeEnvironment.getApplication()
    private val network = XMediatorAppLovinMediationNetwork()
    private val activity = newActivity()
    private val activityRef = WeakReference(activity)

    @Before
    fun initialize() {
        val result = runBlocking { network.initialize(mapOf("sdk_key" to "key"), application, activityRef) }
        assertEquals(Either.Success<AdapterLoadError, Unit>(Unit), result)
        idleMain()
    }

    @Test
    fun `initialize starts the SDK and isInitialized then reports it, a missing sdk key is refused`() {
        assertTrue(AppLovinSdk.getInstance(application).isInitialized)
        assertEquals(Either.Success<AdapterLoadError, Boolean>(true), runBlocking { network.isInitialized(mapOf("sdk_key" to "key"), application) })
        val refused = runBlocking { XMediatorAppLovinMediationNetwork().initialize(mapOf("mediation_name" to "X"), application, activityRef) }
        assertEquals(Either.Error<AdapterLoadError, Unit>(AdapterLoadError.InvalidConfiguration), refused)
    }

    @Test
    fun `banner by zone loads its view and forwards clicks`() {
        val adapter = (runBlocking { network.createBannerAdapter(BannerSize.Phone, mapOf("zone_id" to "ban-zone"), application, activityRef) } as Either.Success).value
        val events = AdapterEvents()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.load()
        idleMain()
        assertNotNull(adapter.view)
        adapter.view!!.performClick()
        assertEquals(listOf("loaded", "clicked"), events.events)
    }

    @Test
    fun `interstitial by zone loads and shows`() {
        val adapter = (runBlocking { network.createInterstitialAdapter(mapOf("zone_id" to "itt-zone"), application, activityRef) } as Either.Success).value
        val events = AdapterEvents()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.load()
        idleMain()
        assertTrue(adapter.isReady())
        adapter.show(activity)
        idleMain()
        assertEquals(listOf("loaded", "showed", "clicked", "dismissed"), events.events)
    }

    @Test
    fun `rewarded by zone loads, shows and grants the reward before the dismissal`() {
        val adapter = (runBlocking { network.createRewardedAdapter(mapOf("zone_id" to "rew-zone"), application, activityRef) } as Either.Success).value
        val events = AdapterEvents()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.rewardListener = events
        adapter.load()
        idleMain()
        adapter.show(activity)
        idleMain()
        assertEquals(listOf("loaded", "showed", "clicked", "reward", "dismissed"), events.events)
    }

    @Test
    fun `no reward unless the reward was verified and the video fully watched`() {
        val adapter = AppLovinRewardedAdapter(com.drabenex.xmediator.mediation.applovin.internal.LoadParams("rule-zone"))
        val events = AdapterEvents()
        adapter.showListener = events
        adapter.rewardListener = events
        val ad = AppLovinAd { "rule-zone" }
        val watchedNotVerified = AppLovinRewardedAdapter.RewardState()
        watchedNotVerified.videoPlaybackEnded(ad, 100.0, true)
        AppLovinRewardedAdapter.DisplayListener(adapter, watchedNotVerified).adHidden(ad)
        val verifiedNotWatched = AppLovinRewardedAdapter.RewardState()
        verifiedNotWatched.userRewardVerified(ad, mutableMapOf())
        verifiedNotWatched.videoPlaybackEnded(ad, 40.0, false)
        AppLovinRewardedAdapter.DisplayListener(adapter, verifiedNotWatched).adHidden(ad)
        assertEquals(listOf("dismissed", "dismissed"), events.events)
    }

    @Test
    fun `a zone loads for one adapter at a time and is free again once its ad is shown`() {
        fun rewarded() = (runBlocking { network.createRewardedAdapter(mapOf("zone_id" to "shared-zone"), application, activityRef) } as Either.Success).value
        val first = rewarded()
        val firstEvents = AdapterEvents()
        first.loadListener = firstEvents
        first.load()
        idleMain()
        val second = rewarded()
        val secondEvents = AdapterEvents()
        second.loadListener = secondEvents
        second.load()
        assertEquals("ALREADY_LOADED", (secondEvents.loadError as AdapterLoadError.RequestFailed).reason)

        first.show(activity)
        idleMain()
        val third = rewarded()
        val thirdEvents = AdapterEvents()
        third.loadListener = thirdEvents
        third.load()
        idleMain()
        assertEquals(listOf("loaded"), thirdEvents.events)
    }

    @Test
    fun `a zone the SDK has no ad for fails the load with the SDK's code, a missing zone id is a configuration error`() {
        val adapter = (runBlocking { network.createInterstitialAdapter(mapOf("zone_id" to ""), application, activityRef) } as Either.Success).value
        val events = AdapterEvents()
        adapter.loadListener = events
        adapter.load()
        idleMain()
        assertEquals(204, (events.loadError as AdapterLoadError.RequestFailed).adapterCode)
        val missing = runBlocking { network.createRewardedAdapter(emptyMap(), application, activityRef) }
        assertEquals(Either.Error<AdapterLoadError, Unit>(AdapterLoadError.InvalidConfiguration), missing)
    }
}
