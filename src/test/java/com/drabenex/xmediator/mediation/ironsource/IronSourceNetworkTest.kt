package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The ironSource network as an app reaches it: a partner of the stand-in backend's init reply and
 * instances of its waterfalls (itt-is, rew-is, ban-is), on the stand-in ironSource SDK.
 */
@RunWith(RobolectricTestRunner::class)
class IronSourceNetworkTest {
    private lateinit var app: StandInApp

    @Before
    fun setUp() {
        app = StandInApp("IronSource", InitSettings(consentInformation = ConsentInformation(doNotSell = true, isChildDirected = true)))
    }

    @Test
    fun `the init reply's partner initializes the SDK with its app key, consent handed on first`() {
        assertTrue(app.mediation!!.networks.single { it.name == "IronSource" } is NetworkInitResult.Success)
        val calls = StandInApp.sdkCalls.toList()
        val init = calls.indexOfFirst { it.startsWith("init appKey=standin-ironsource-app-key") }
        assertTrue(calls.toString(), init > 0)
        assertEquals(
            listOf("setConsent true", "setMetaData do_not_sell=true", "setMetaData is_child_directed=true", "setMetaData is_deviceid_optout=true"),
            calls.subList(0, init).filter { it.startsWith("set") && !it.startsWith("setMediationType") },
        )
    }

    @Test
    fun `a won server bid loads through the bidding loader with its payload, and shows`() {
        val events = app.interstitial("itt-is")
        assertEquals(listOf("loaded(is-itt-bid)", "showed", "impression(IronSource, null)", "clicked", "dismissed"), events.list)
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
    fun `a won banner bid shows its view in the banner`() {
        val events = app.banner("ban-is")
        assertEquals("loaded(is-ban-bid)", events.list.first())
        assertTrue(events.list.toString(), "impression(IronSource, null)" in events.list)
    }
}
