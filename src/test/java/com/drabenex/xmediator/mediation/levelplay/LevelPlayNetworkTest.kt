/*
 * Runs the LevelPlay adapter through a StandInApp whose partners are switched to LevelPlay. The
 * app also has custom user properties and the same consent flags as the ironSource tests. The
 * tests check the listener callbacks and the LevelPlay.* entries of the SDK call log, and each
 * comparison reads a fresh snapshot of sdkCalls through calls().
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.mediation.ironsource.StandInApp
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * LevelPlay as the app of the A/B test's "levelplay" group reaches it: the stand-in backend's
 * partner in ironSource's place and the LevelPlay ad units of itt-lp, rew-lp and ban-lp, on the
 * stand-in LevelPlay SDK.
 */
@RunWith(RobolectricTestRunner::class)
class LevelPlayNetworkTest {
    private lateinit var app: StandInApp

    @Before
    fun setUp() {
        // level 7 and segment_name whales are the values the first test looks for in the
        // setSegment call after init.
        val user = UserProperties(customProperties = CustomProperties(mapOf("level" to 7, "segment_name" to "whales")))
        app = StandInApp("LevelPlay", InitSettings(user, ConsentInformation(doNotSell = true, isChildDirected = true)))
    }

    /**
     * toList copies the log, so each comparison works on a fixed snapshot while callbacks may
     * still append.
     */
    private fun calls() = StandInApp.sdkCalls.toList()

    @Test
    fun `the partner initializes LevelPlay after consent and the test suite's metadata, then sets the user's segment`() {
        assertTrue(app.mediation!!.networks.single { it.name == "LevelPlay" } is NetworkInitResult.Success)
        val init = calls().indexOfFirst { it.startsWith("LevelPlay.init") && it.contains("standin-levelplay-app-key") }
        assertTrue(calls().toString(), init > 0)
        // Only LevelPlay.* calls before init count, setAdaptersDebug excluded: the consent and
        // metadata calls, then validateIntegration, then the test-suite flag, in exactly this
        // order.
        assertEquals(
            listOf("LevelPlay.setConsent true", "LevelPlay.setMetaData do_not_sell=true", "LevelPlay.setMetaData is_child_directed=true", "LevelPlay.setMetaData is_deviceid_optout=true",
                "LevelPlay.validateIntegration", "LevelPlay.setMetaData is_test_suite=enable"),
            calls().subList(0, init).filter { it.startsWith("LevelPlay.") && !it.startsWith("LevelPlay.setAdaptersDebug") },
        )
        // The segment is set after init, so only entries from init onward are searched.
        assertTrue(calls().toString(), calls().drop(init).any { it.startsWith("LevelPlay.setSegment") && "whales" in it && "7" in it })
    }

    @Test
    fun `an interstitial ad unit loads with the pending APS response as network data, and shows`() {
        // The APS response is registered before the load, and it must reach the SDK wrapped under
        // the INTERSTITIAL key of setNetworkData.
        LevelPlayMediationAPS.setInterstitialResponse("lp-itt-aps-slot", JSONObject().put("amzn_b", "standin-bid"))
        val events = app.interstitial("itt-lp")
        assertEquals(listOf("loaded(lp-itt-3)", "showed", "impression(LevelPlay, null)", "clicked", "dismissed"), events.list)
        assertTrue(calls().toString(), "LevelPlay.setNetworkData APS {\"INTERSTITIAL\":{\"amzn_b\":\"standin-bid\"}}" in calls())
    }

    @Test
    fun `a rewarded ad unit loads, shows and rewards`() {
        val events = app.rewarded("rew-lp")
        assertEquals(listOf("loaded(lp-rew-3)", "showed", "impression(LevelPlay, null)", "clicked", "earnedReward", "dismissed"), events.list)
    }

    @Test
    fun `a banner ad unit shows its view in the banner`() {
        val events = app.banner("ban-lp")
        assertEquals("loaded(lp-ban-3)", events.list.first())
        assertTrue(events.list.toString(), events.list.any { it.startsWith("impression(LevelPlay") })
    }

    @Test
    fun `the app's user id reaches LevelPlay`() {
        XMediatorSdk.setUserProperties(UserProperties(userId = "levelplay-user"))
        // There is no assertion; waiting for the setDynamicUserId entry is itself the check.
        MainLooper.runUntil { "LevelPlay.setDynamicUserId levelplay-user" in calls() }
    }

    @Test
    fun `the integration test suite opens when the partner enables it`() {
        // This partner enabled the suite at init (is_test_suite=enable in the first test), so
        // opening it must log launchTestSuite.
        openIntegrationTestSuite(app.activity)
        assertTrue(calls().toString(), "LevelPlay.launchTestSuite" in calls())
    }
}
