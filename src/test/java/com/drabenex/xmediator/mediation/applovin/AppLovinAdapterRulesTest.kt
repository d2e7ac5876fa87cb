/*
 * Checks single AppLovin adapter rules on the AppLovin SDK that this test build supplies. Covered:
 * the rewarded adapter's reward condition, one loaded rewarded adapter per zone, configuration
 * errors for missing keys, the MAX no-bid rule for zero revenue and its accept-no-eCPM switch,
 * one-time use of an APS response, and the creative debugger. Several tests drive adapter parts
 * such as RewardState and DisplayListener directly instead of going through the core.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Application
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.LoadParams
import com.drabenex.xmediator.mediation.applovin.internal.MaxAdResultMapper
import com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppLovinAdapterRulesTest {

    private val application: Application = RuntimeEnvironment.getApplication()
    private val activity = newActivity()

    @Test
    fun `no reward unless the reward was verified and the video fully watched`() {
        val adapter = AppLovinRewardedAdapter(LoadParams("rule-zone"))
        val events = AdapterEvents()
        adapter.showListener = events
        adapter.rewardListener = events
        val ad = AppLovinAd { "rule-zone" }
        val watchedNotVerified = AppLovinRewardedAdapter.RewardState()
        // Playback ended at 100 with the second flag true, but userRewardVerified was never called
        // on this state.
        watchedNotVerified.videoPlaybackEnded(ad, 100.0, true)
        // On hiding, the listener checks the state it was given, and here reports only the
        // dismissal.
        AppLovinRewardedAdapter.DisplayListener(adapter, watchedNotVerified).adHidden(ad)
        val verifiedNotWatched = AppLovinRewardedAdapter.RewardState()
        verifiedNotWatched.userRewardVerified(ad, mutableMapOf())
        // Verified this time, but playback ended at 40 with the flag false, so the video counts as
        // not fully watched.
        verifiedNotWatched.videoPlaybackEnded(ad, 40.0, false)
        AppLovinRewardedAdapter.DisplayListener(adapter, verifiedNotWatched).adHidden(ad)
        // Neither state earns a reward, so exactly two dismissals appear and no "reward".
        assertEquals(listOf("dismissed", "dismissed"), events.events)
    }

    @Test
    fun `a zone loads for one rewarded adapter at a time and is free again once its ad is shown`() {
        // Each call wires a fresh AdapterEvents as the load listener and idles the main looper so
        // the load callback arrives before returning.
        fun load(adapter: AppLovinRewardedAdapter) = AdapterEvents().also {
            adapter.loadListener = it
            adapter.load()
            idleMain()
        }
        val first = AppLovinRewardedAdapter(LoadParams("shared-zone"))
        // The first adapter now holds the loaded ad for shared-zone.
        load(first)
        val second = load(AppLovinRewardedAdapter(LoadParams("shared-zone")))
        // A second adapter for the same zone is refused with RequestFailed and the reason
        // ALREADY_LOADED.
        assertEquals("ALREADY_LOADED", (second.loadError as AdapterLoadError.RequestFailed).reason)

        // Showing the first ad frees the zone, so a third adapter for it loads normally.
        first.show(activity)
        idleMain()
        assertEquals(listOf("loaded"), load(AppLovinRewardedAdapter(LoadParams("shared-zone"))).events)
    }

    @Test
    fun `init params without an sdk key and an adapter without its zone are configuration errors`() {
        val network = XMediatorAppLovinMediationNetwork()
        // Init params with a zone but no sdk_key are refused with InvalidConfiguration.
        val refused = runBlocking { network.initialize(mapOf("zone_id" to "z"), application, WeakReference(activity)) }
        assertEquals(Either.Error<AdapterLoadError, Unit>(AdapterLoadError.InvalidConfiguration), refused)
        // The reverse case: an sdk_key but no zone_id when creating the rewarded adapter.
        val noZone = runBlocking { network.createRewardedAdapter(mapOf("sdk_key" to "key"), application, WeakReference(activity)) }
        assertEquals(Either.Error<AdapterLoadError, Unit>(AdapterLoadError.InvalidConfiguration), noZone)
    }

    @Test
    fun `a MAX ad that earned nothing is no bid, unless the partner accepts no eCPM`() {
        // A proxy MaxAd whose getRevenue returns 0.0 while every other method returns its own
        // name.
        val free = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MaxAd::class.java)) { _, method, _ ->
            if (method.name == "getRevenue") 0.0 else method.name
        } as MaxAd
        // Zero revenue maps to an Error of RequestFailed with adapter code 100002.
        val refused = MaxAdResultMapper.toBidInfo(free) as Either.Error
        assertEquals(100002, (refused.error as AdapterLoadError.RequestFailed).adapterCode)
        // The switch is global on the network class and is set back to false right after the call.
        XMediatorMaxMediationNetwork.adapterMaxAcceptNoEcpm = true
        val accepted = MaxAdResultMapper.toBidInfo(free)
        XMediatorMaxMediationNetwork.adapterMaxAcceptNoEcpm = false
        // With the switch on, the same zero-revenue ad maps to a Success whose price is the value
        // asserted here.
        assertEquals(0.0139f, (accepted as Either.Success).value.price)
    }

    @Test
    fun `an APS response goes once to the next post-bid ad of its slot`() {
        val network = XMediatorMaxPostbidMediationNetwork()
        // A response is stored for slot-1. Creating the post-bid interstitial with that
        // aps_slot_id should take it, which leaves nothing for popResponseFor.
        MaxMediationAPS.setAdResponse("slot-1", "aps-bid")
        val params = mapOf<String, Any>("adunit_id" to "itt-unit", "aps_slot_id" to "slot-1")
        runBlocking { network.createInterstitialAdapter(params, application, WeakReference(activity)) }
        assertNull(MaxMediationAPS.popResponseFor("slot-1"))
    }

    @Test
    fun `the debugging suite's developer settings open MAX's creative debugger`() {
        DeveloperSettingsHelper.openCreativeDebugger(activity)
        // The AppLovin SDK in this build logs under the AppLovinSdk tag, and that log entry is the
        // evidence that the debugger opened.
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").any { it.msg == "Creative debugger opened" })
    }
}
