/*
 * Runs SDK initialization end to end under Robolectric against the shared AdBackend, either
 * through XMediatorAds.startWith or through a fresh XMediatorInitializer driven by the initialize
 * helper. awaitResult hands a capturing callback to the start lambda and pumps the main looper
 * with MainLooper.runUntil until an InitResult arrives. After a success, initialize also waits for
 * the MediationResult, so tests can assert on both halves. Tests that edit the backend's config
 * JSON or the logger's process-wide flag put the original back in finally blocks, because that
 * state is shared with every later test.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.os.Build
import android.util.Log
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationState
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Initialization against the stand-in backend. The SDK's singletons live for the whole run, so each
 * rule runs on its own init step (XMediatorInitializer keeps the key and results per instance).
 */
@RunWith(RobolectricTestRunner::class)
class InitializationTest {
    /**
     * One backend is shared by the whole run, so tests compare request counts as deltas from a
     * snapshot taken before the call, never as absolute sizes.
     */
    private val backend = AdBackend.shared()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Set before any init call so that every SDK request goes to this backend's base URL.
        HostSupplier.host = backend.baseUrl()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun `startWith answers with the session id of the backend's init reply`() {
        // Uses default settings. The "sess-" prefix asserted next is the form of the session id in
        // the backend's init reply.
        val result = awaitResult { callback -> XMediatorAds.startWith(activity, APP_KEY, InitSettings.Builder().build(), callback) }

        assertTrue(result is InitResult.Success && result.sessionId.startsWith("sess-"))
    }

    @Test
    fun `each partner of the reply is pre-initialized, and the same key replays both results`() {
        // Both calls go to this one step, so the second call can replay the key and results the
        // step already holds.
        val step = XMediatorInitializer()
        val first = initialize(step, APP_KEY)
        // Snapshot of the init request count; the check on the last assertion line proves the
        // replay sent no new request.
        val requestsAfterFirst = backend.requests("xmediator/init").size

        val again = initialize(step, APP_KEY)

        // The expected names in the reply's order. The assertion below needs the same count and
        // order in the MediationResult's networks.
        val partners = backend.config().getAsJsonArray("partners").map { it.asJsonObject["name"].asString }
        // The !! holds because initialize waits for the MediationResult whenever the InitResult is
        // a success.
        assertEquals(partners, first.second!!.networks.map { it.name })
        assertEquals(first.first, again.first)
        assertEquals(first.second, again.second)
        assertEquals(requestsAfterFirst, backend.requests("xmediator/init").size)
        assertEquals(InitializationState.INITIALIZED, step.getState())
    }

    @Test
    fun `a partner whose network class is not in the app gets a failure result`() {
        // getAsJsonArray returns the live array inside the backend's config, so adding to it
        // changes the reply. That is why the entry is removed again in finally.
        val partners = backend.config().getAsJsonArray("partners")
        // The classname names no class on the test classpath, so this partner's network cannot be
        // created.
        val missing = JsonParser.parseString(
            """{"id": "gone", "name": "Gone", "classname": "com.drabenex.xmediator.mediation.gone.NoSuchNetwork", "params": {}, "init_timeout": 5000, "early_init": false, "mode": "MEDIATION"}"""
        )
        partners.add(missing)
        // try/finally removes the entry even if initialize throws or its !! fails, so later tests
        // get the original partner list.
        val mediation = try {
            initialize(XMediatorInitializer(), APP_KEY).second!!
        } finally {
            partners.remove(missing)
        }

        // single also requires that exactly one network result is named "Gone".
        assertTrue(mediation.networks.single { it.name == "Gone" } is NetworkInitResult.Failure)
    }

    @Test
    fun `the settings built with InitSettings_Builder go out in the init request`() {
        // Each setter has a field checked below: placement ids become placement_ids, setTest and
        // setVerbose become test and verbose, and userId becomes user_properties.app_user_id.
        val settings = InitSettings.Builder()
            .setPlacementIds(setOf("itt-main"))
            .setTest(true)
            .setVerbose(true)
            .setUserProperties(UserProperties(userId = "user-1"))
            .build()

        initialize(XMediatorInitializer(), APP_KEY, settings)

        // last() is this call's request, since initialize returns only after the reply has been
        // handled.
        val request = backend.requests("xmediator/init").last().json()
        assertEquals("itt-main", request.getAsJsonArray("placement_ids")[0].asString)
        assertTrue(request["test"].asBoolean && request["verbose"].asBoolean)
        assertEquals("user-1", request.getAsJsonObject("user_properties")["app_user_id"].asString)
    }

    @Test
    fun `with device properties on, the registry's values go out in the init request's device and app_status`() {
        // The toggle is set before initialize so that the init request is built with device and
        // app_status.
        XMediatorToggles.setInternalToggles(setOf("device_properties_enabled"))
        initialize(XMediatorInitializer(), APP_KEY)

        val request = backend.requests("xmediator/init").last().json()
        assertEquals(Build.BRAND, request.getAsJsonObject("device")["make"].asString)
        // The expected ifa is read from the same context through the same client, not hard-coded.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).id, request.getAsJsonObject("device")["ifa"].asString)
        // Either visibility value passes; only the field's presence with one of the two states is
        // checked.
        assertTrue(request.getAsJsonObject("app_status")["visibility"].asString in setOf("foreground", "background"))
    }

    @Test
    fun `another key after a success is ReInit`() {
        val step = XMediatorInitializer()
        initialize(step, APP_KEY)

        // The same step, after a success with APP_KEY, gets a different key and must answer
        // ReInit.
        assertEquals(InitResult.Error.ReInit, initialize(step, "otherorg-otherapp-android").first)
    }

    @Test
    fun `a failing backend gives RequestFailed after the loader's two attempts, and a later call runs again`() {
        val step = XMediatorInitializer()
        val before = backend.requests("xmediator/init").size
        // Queues two 500 answers for xmediator/init. The count check below shows the loader used
        // both, with exactly two requests.
        backend.fail("xmediator/init", 500, 2)

        val failed = initialize(step, APP_KEY).first

        assertEquals(InitResult.Error.RequestFailed, failed)
        assertEquals(before + 2, backend.requests("xmediator/init").size)
        // The step records the failure as FAILED. Unlike a success, it is not replayed: the next
        // call on the same step sends again and succeeds, because the queued faults are used up.
        assertEquals(InitializationState.FAILED, step.getState())
        assertTrue(initialize(step, APP_KEY).first is InitResult.Success)
    }

    @Test
    fun `the reply's toggles and logger configuration are applied`() {
        val init = backend.config().getAsJsonObject("init")
        // Keeps the reply's original toggles element so the finally block can put it back.
        val toggles = init["toggles"]
        // Replaces the reply's toggles with just app_open_ad_enabled, which the assertion after
        // the try checks.
        init.add("toggles", JsonArray().apply { add("app_open_ad_enabled") })
        // The logger starts once per process, with the first reply (or none after a failure):
        // let this init's reply start it, whatever ran before in this JVM.
        (XMediatorLogger::class.java.getDeclaredField("initialized").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        // The finally block restores the toggles even if initialize fails, since the config object
        // is shared with every later test.
        try {
            initialize(XMediatorInitializer(), APP_KEY)
        } finally {
            init.add("toggles", toggles)
        }
        // The toggle came from the reply alone, since nothing else in this test sets it.
        assertTrue(XMediatorToggles.isAppOpenAdEnabled)

        // Before the reply's logger configuration nothing reaches Logcat; with it (DEBUG for any
        // category, pattern "{message}") a debug line shows as just its message.
        XMediatorLogger.debug(Category("PROBE")) { "probe" }
        // Pumps the main looper until ShadowLog holds a DEBUG entry, under the tag built from the
        // category name, whose text is the bare message.
        MainLooper.runUntil { ShadowLog.getLogsForTag("[XMed:PROBE]").any { it.msg == "probe" && it.type == Log.DEBUG } }
    }

    /**
     * Copies the container setup that XMediatorSdk.initialize performs, then runs the given step.
     * Returns the InitResult paired with the MediationResult from the step's second callback. The
     * MediationResult stays null for any result that is not a success.
     */
    private fun initialize(
        step: XMediatorInitializer,
        appKey: String,
        settings: InitSettings = InitSettings.Builder().build(),
    ): Pair<InitResult, MediationResult?> {
        // Set by the step's mediation callback, which may arrive after the InitResult callback;
        // that is why it is awaited separately below.
        var mediation: MediationResult? = null
        val result = awaitResult { callback ->
            // As XMediatorSdk.initialize does before it hands over to its step.
            DependencyContainer.initialize(activity.application, appKey, settings)
            step.initialize(activity, appKey, settings, callback) { mediation = it }
        }
        // Waits only after a success. For any other result the MediationResult is not awaited and
        // is returned as null.
        if (result is InitResult.Success) MainLooper.runUntil { mediation != null }
        return result to mediation
    }

    /**
     * Starts the call with a callback that captures the result, then pumps the main looper until
     * that capture is non-null.
     */
    private fun awaitResult(start: ((InitResult) -> Unit) -> Unit): InitResult {
        var result: InitResult? = null
        start { result = it }
        MainLooper.runUntil { result != null }
        return result!!
    }

    private companion object {
        /**
         * The app key every init here uses. The ReInit test sets it against a different key.
         */
        const val APP_KEY = "demoorg-demoapp-android"
    }
}
