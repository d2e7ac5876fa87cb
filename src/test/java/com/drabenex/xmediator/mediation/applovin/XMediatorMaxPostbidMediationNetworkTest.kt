package com.drabenex.xmediator.mediation.applovin

import android.app.Application
import android.widget.FrameLayout
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorMaxPostbidMediationNetworkTest {

    private val application: Application = RuntimeEnvironment.getApplication()
    private val network = XMediatorMaxPostbidMediationNetwork()
    private val activity = newActivity()
    private val activityRef = WeakReference(activity)

    @Before
    fun initialize() {
        val result = runBlocking { network.initialize(mapOf("sdk_key" to "key"), application, activityRef) }
        assertEquals(Either.Success<AdapterLoadError, Unit>(Unit), result)
        idleMain()
        assertEquals(Either.Success<AdapterLoadError, Boolean>(true), runBlocking { network.isInitialized(mapOf("sdk_key" to "key"), application) })
    }

    @Test
    fun `app open by ad unit loads and shows`() {
        val adapter = (runBlocking { network.createAppOpenAdapter(mapOf("adunit_id" to "apo-unit"), application, activityRef) } as Either.Success).value
        val events = AdapterEvents()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.load()
        idleMain()
        adapter.show(activity)
        idleMain()
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), events.events)
    }

    @Test
    fun `interstitial by ad unit loads and shows`() {
        val adapter = (runBlocking { network.createInterstitialAdapter(mapOf("adunit_id" to "itt-unit"), application, activityRef) } as Either.Success).value
        val events = AdapterEvents()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.load()
        idleMain()
        assertEquals("AppLovin", events.loadInfo!!.subNetwork)
        adapter.show(activity)
        idleMain()
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), events.events)
    }

    @Test
    fun `rewarded by ad unit loads, shows and forwards the reward`() {
        val adapter = (runBlocking { network.createRewardedAdapter(mapOf("adunit_id" to "rew-unit"), application, activityRef) } as Either.Success).value
        val events = AdapterEvents()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.rewardListener = events
        adapter.load()
        idleMain()
        adapter.show(activity)
        idleMain()
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"), events.events)
    }

    @Test
    fun `banner by ad unit loads its view, then reports the impression and clicks`() {
        val adapter = (runBlocking { network.createBannerAdapter(BannerSize.Mrec, mapOf("adunit_id" to "ban-unit"), application, activityRef) } as Either.Success).value
        val events = AdapterEvents()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.load()
        idleMain()
        val view = adapter.view!!
        activity.setContentView(FrameLayout(activity).apply { addView(view) })
        idleMain()
        view.performClick()
        idleMain()
        assertEquals(listOf("loaded", "impression", "clicked"), events.events)
    }

    @Test
    fun `update hands the user id to the SDK`() {
        network.update(MediationAdapterConfiguration(MediationAdapterProperty.Updated("user-42")))
        assertEquals("user-42", AppLovinSdk.getInstance(application).settings.userIdentifier)
    }

    @Test
    fun `an APS response goes once to the next ad of its slot`() {
        MaxMediationAPS.setAdResponse("slot-1", "aps-bid")
        val params = mapOf("adunit_id" to "itt-unit", "aps_slot_id" to "slot-1")
        runBlocking { network.createInterstitialAdapter(params, application, activityRef) }
        assertNull(MaxMediationAPS.popResponseFor("slot-1"))
    }

    @Test
    fun `a load the SDK cannot fill and a show with nothing loaded map to the core's errors`() {
        val adapter = (runBlocking { network.createInterstitialAdapter(mapOf("adunit_id" to ""), application, activityRef) } as Either.Success).value
        val events = AdapterEvents()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.load()
        idleMain()
        assertEquals(204, (events.loadError as AdapterLoadError.RequestFailed).adapterCode)
        adapter.show(activity)
        idleMain()
        assertEquals(400, (events.showError as AdapterShowError.ShowFailed).adapterCode)
    }

    @Test
    fun `an instance without an ad unit id is a configuration error`() {
        val result = runBlocking { network.createRewardedAdapter(mapOf("zone_id" to "z"), application, activityRef) }
        assertEquals(Either.Error<AdapterLoadError, Unit>(AdapterLoadError.InvalidConfiguration), result)
    }

    @Test
    fun `the debugging suite opens MAX's debuggers by reflection`() {
        val utils = Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
        utils.getMethod("openMediationDebugger", android.content.Context::class.java).invoke(null, activity)
        utils.getMethod("openCreativeDebugger", android.content.Context::class.java).invoke(null, activity)
        assertEquals(true, AppLovinSdk.getInstance(application).settings.isCreativeDebuggerEnabled)
    }
}
