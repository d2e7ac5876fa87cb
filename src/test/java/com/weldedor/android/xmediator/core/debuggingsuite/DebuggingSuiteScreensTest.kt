/*
 * Drives the debugging suite's screens under Robolectric. Each test initializes the SDK through
 * SuiteTestSdk, builds a screen activity, waits with MainLooper.runUntil until asynchronously
 * loaded content appears, then taps views and checks stored state, toasts, logs or the intents the
 * screen starts. Some screens sit behind internal toggles, so tests add toggle names and the
 * @After hook restores the set captured when the test instance was created. RecyclerViews get no
 * layout pass here, so laidOut forces measure and layout before children are read. Activities
 * opened by taps are rebuilt by hand from the started intent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.JsonParser
import com.iabtcf.encoder.TCStringEncoder
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteTestSdk.isShown
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteTestSdk.text
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteTestSdk.texts
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.CmpVendorsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view.TestingToolsActivity
import java.lang.ref.WeakReference
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DebuggingSuiteScreensTest {
    /**
     * JUnit creates a new instance for each test, so this snapshot is taken just before each test,
     * and restoreToggles undoes whatever that test enabled.
     */
    private val togglesBefore = XMediatorToggles.all

    @After
    fun restoreToggles() {
        XMediatorToggles.setInternalToggles(togglesBefore)
    }

    @Test
    fun `a group forced from the A-B test screen is stored, and resetting it removes it`() {
        val host = SuiteTestSdk.initialize()
        XMediatorAds.openDebuggingSuite(host)
        val screen = Robolectric.buildActivity(ABTestActivity::class.java).setup().get()
        val tests = screen.findViewById<RecyclerView>(R.id.recyclerView)

        // Tapping group B of the first test and confirming forces it; the store keys it by the
        // test id "1" and keeps the group in lower case.
        openGroup(tests, "B")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        MainLooper.runUntil { forcedGroups() == mapOf("1" to "b") }
        // The row shows forcedPill only after it is rebound, which is why layout is forced on each
        // poll.
        MainLooper.runUntil { tests.laidOut().getChildAt(0).findViewById<View>(R.id.forcedPill).visibility == View.VISIBLE }

        // Tapping the same group again and confirming resets it, leaving no forced groups.
        openGroup(tests, "B")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        MainLooper.runUntil { forcedGroups() == emptyMap<String, String>() }
    }

    @Test
    fun `the event viewer lists the latest event of a loaded placement and its detail shares the history`() {
        val host = SuiteTestSdk.initialize()
        XMediatorToggles.setInternalToggles(XMediatorToggles.all + "debugging_suite_event_viewer_enabled")
        XMediatorAds.openDebuggingSuite(host)
        // The test waits until the repository records the suite as opened, then clears the queue
        // of started activities so that later nextStartedActivity reads come from the viewer and
        // detail screens.
        MainLooper.runUntil { runBlocking { DependencyContainer.debuggingSuiteRepository.wasDebuggingSuiteOpened() } }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        var loadDone = false
        val rewarded = Rewarded.create("rew-main")
        rewarded.listener = object : Rewarded.Listener {
            override fun onLoaded(loadResult: LoadResult) { loadDone = true }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { loadDone = true }
            override fun onShowed() = Unit
            override fun onDismissed() = Unit
            override fun onFailedToShow(showError: ShowError) = Unit
            override fun onEarnedReward() = Unit
        }
        // Either outcome ends the wait: the test needs the load's events, not a filled ad.
        rewarded.load()
        MainLooper.runUntil { loadDone }

        val viewer = Robolectric.buildActivity(EventViewerActivity::class.java).setup().get()
        val events = viewer.findViewById<ListView>(R.id.eventsList)
        // The adapter fills asynchronously, and row 0 holds the latest event, whose placement must
        // be the loaded one.
        MainLooper.runUntil { events.adapter.count > 0 }
        val row = events.adapter.getView(0, null, events)
        assertEquals("rew-main", row.findViewById<TextView>(R.id.placementId).text.toString())

        row.performClick()
        val intent = shadowOf(viewer).nextStartedActivity
        val detail = Robolectric.buildActivity(EventViewerDetailActivity::class.java, intent).setup().get()
        val history = detail.findViewById<ListView>(R.id.eventsList)
        // More than one row shows that the detail lists the placement's history, not just the
        // tapped event.
        MainLooper.runUntil { history.adapter.count > 1 }
        detail.findViewById<View>(R.id.button_share).performClick()
        MainLooper.runUntil { shadowOf(detail).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION")
        val shared = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        val json = JsonParser.parseString(shared).asJsonObject
        assertEquals("rew-main", json.get("placement_id").asString)
        assertEquals("REWARDED", json.get("ad_type").asString)
        val types = json.getAsJsonArray("events").map { it.asJsonObject.get("type").asString }
        assertTrue(types.toString(), "Created" in types && "Loading" in types)
        // Events are numbered newest first: with three events the numbers read 3, 2, 1.
        assertEquals((1..types.size).reversed().toList(), json.getAsJsonArray("events").map { it.asJsonObject.get("number").asInt })
    }

    @Test
    fun `the event viewer opens from the application's context`() {
        val app = RuntimeEnvironment.getApplication()
        // Launching from the application context rather than an Activity must still start
        // EventViewerActivity; the false is passed as given.
        EventViewerActivity.launch(app, false)
        assertEquals(EventViewerActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun `privacy settings show the stored TC and AC strings and each partner's vendor consent`() {
        SuiteTestSdk.initialize()
        // A minimal TC string that grants consent to vendor id 1 only.
        val tcString = TCStringEncoder.newBuilder()
            .version(2).created(Instant.now()).lastUpdated(Instant.now())
            .cmpId(7).cmpVersion(1).consentScreen(1).consentLanguage("EN")
            .vendorListVersion(1).tcfPolicyVersion(2)
            .addVendorConsent(1)
            .encode()
        val app = RuntimeEnvironment.getApplication()
        // The strings go to the default shared preferences file (package name plus "_preferences")
        // under IABTCF_ keys. commit() writes synchronously, and the wait below confirms the
        // consent manager reads the new string.
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString("IABTCF_TCString", tcString)
            .putString("IABTCF_AddtlConsent", "2~3")
            .commit()
        MainLooper.runUntil { DependencyContainer.consentManager.getTcString() == tcString }

        val privacy = Robolectric.buildActivity(PrivacySettingsActivity::class.java).setup().get()
        val networks = privacy.findViewById<LinearLayout>(R.id.networks_consent_list)
        MainLooper.runUntil { networks.childCount > 0 }
        assertEquals(tcString, privacy.text(R.id.x3m_tcstring))
        assertEquals("2~3", privacy.text(R.id.x3m_additional_consent))
        // The list alternates name and status views, so chunked(2) pairs them: [n1, s1, n2, s2]
        // becomes {n1=s1, n2=s2}.
        val rows = networks.texts().chunked(2).associate { (name, status) -> name to status }
        // The three asserts cover each status kind: consent judged from the TC string, consent
        // judged from the AC string, and a partner with no consent mapping shown as "Unsupported".
        assertEquals("TCF: granted", rows["AppLovin"])
        assertEquals("AC: not granted", rows["IronSource"])
        assertEquals("Unsupported", rows["Max"])
        // The counter must equal the rows ending in ": not granted", counting TCF and AC statuses
        // alike.
        assertEquals("Not granted vendors: ${rows.values.count { it.endsWith(": not granted") }}", privacy.text(R.id.notGrantedVendors))

        privacy.findViewById<View>(R.id.button_copy_tcstring).performClick()
        assertEquals("TC string copied", ShadowToast.getTextOfLatestToast())

        privacy.findViewById<View>(R.id.vendorsListButton).performClick()
        val vendors = Robolectric.buildActivity(CmpVendorsActivity::class.java, shadowOf(privacy).nextStartedActivity).setup().get()
        val list = vendors.findViewById<RecyclerView>(R.id.recyclerView)
        // The vendors screen has one row per partner row of the privacy screen, and the encoded
        // vendor id 1 appears as text.
        MainLooper.runUntil { list.laidOut().childCount == rows.size }
        val vendorIds = (0 until list.childCount).map { list.getChildAt(it) }.associate {
            it.findViewById<TextView>(R.id.name).text.toString() to it.findViewById<TextView>(R.id.vendorId).text.toString()
        }
        assertEquals("1", vendorIds["AppLovin"])
        assertEquals("Unsupported", vendorIds["Max"])
    }

    @Test
    fun `testing tools offer the tool of an integrated partner whose adapter is present, and open it`() {
        SuiteTestSdk.initialize()
        XMediatorToggles.setInternalToggles(XMediatorToggles.all + "debugging_suite_tools_enabled")
        val menu = Robolectric.buildActivity(DebuggingSuiteActivity::class.java).setup().get()
        // The button shows only after the suite's config has arrived.
        MainLooper.runUntil { menu.isShown(R.id.buttonTestingTools) }
        menu.findViewById<View>(R.id.buttonTestingTools).performClick()
        val intent = shadowOf(menu).nextStartedActivity
        val tools = Robolectric.buildActivity(TestingToolsActivity::class.java, intent).setup().get()
        val buttons = tools.findViewById<LinearLayout>(R.id.toolsContainer)

        // The init reply names no Google partner: its ad inspector is not offered.
        assertFalse("Google Ad Inspector" in buttons.texts())
        (0 until buttons.childCount).map { buttons.getChildAt(it) as TextView }
            .first { it.text == "MAX Mediation Debugger" }
            .performClick()
        // Opening the tool is checked through the log line the partner SDK writes under this tag.
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").any { it.msg == "Mediation debugger opened" })
    }

    @Test
    fun `a shake shows the button that opens the suite over the app's screen`() {
        val host = SuiteTestSdk.initialize()
        val sensorManager = host.getSystemService(SensorManager::class.java)
        // Robolectric registers no accelerometer by default, so one is added before the detector
        // starts listening.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(accelerometer)
        // What the SDK's start does when the reply allows shake detection on a test device.
        DependencyContainer.gestureDetector.start(WeakReference(host))

        // A single sensor event is sent to the registered listeners.
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(30f, 30f, 30f)).build(),
        )
        // The button is added to the host's own views, so the lookup is null-safe until it exists.
        MainLooper.runUntil { host.findViewById<View>(R.id.btnLaunchDebuggerSuite)?.visibility == View.VISIBLE }
        host.findViewById<View>(R.id.btnLaunchDebuggerSuite).performClick()
        assertEquals(DebuggingSuiteActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }

    @Test
    fun `the developer settings overlay answers whether an interstitial is ready`() {
        SuiteTestSdk.initialize()
        val menu = Robolectric.buildActivity(DebuggingSuiteActivity::class.java).setup().get()
        // The false is passed as given.
        DeveloperSettingsScreen.showIn(menu, false)
        // The overlay is searched for from the window's root view rather than only inside the
        // content view.
        val overlay = menu.findViewById<View>(android.R.id.content).rootView.findViewOfType(DeveloperSettingsScreen::class.java)!!
        overlay.findViewWithText("Is ready any Interstitial?")!!.performClick()
        // The expected text uses isReady() at assert time, so the test holds whether or not an
        // interstitial is loaded.
        assertEquals("Interstitial is ready: ${XMediatorAds.interstitial.isReady()}", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Keys are test ids as strings and values are group letters, for example {"1": "b"}.
     */
    private fun forcedGroups() = runBlocking { DependencyContainer.abTestService.getForcedGroups() }

    /** Expands the first test's row and taps the group with this letter. */
    private fun openGroup(tests: RecyclerView, letter: String) {
        // Waits for a first row, expands it and waits for its details, then taps the matching
        // group. first throws NoSuchElementException when no group has that letter.
        MainLooper.runUntil { tests.laidOut().childCount > 0 }
        tests.getChildAt(0).performClick()
        MainLooper.runUntil { tests.laidOut().getChildAt(0).findViewById<View>(R.id.detailsLayout).visibility == View.VISIBLE }
        val groups = tests.getChildAt(0).findViewById<LinearLayout>(R.id.groups)
        (0 until groups.childCount).map { groups.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.groupLetter).text == letter }
            .performClick()
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs and layout gives a 1000 by 2000 area so rows are
     * created. The same view is returned so calls can chain.
     */
    private fun RecyclerView.laidOut(): RecyclerView = apply {
        measure(0, 0)
        layout(0, 0, 1000, 2000)
    }

    /**
     * A depth-first search that checks the view itself before its children in order, and returns
     * null when nothing matches.
     */
    private fun <T : View> View.findViewOfType(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewOfType(type) }
        else -> null
    }

    /**
     * Returns the parent of the first view whose text matches, so a tap lands on the row that
     * holds the label, or the match itself when its parent is not a View.
     */
    private fun View.findViewWithText(text: String): View? {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull()?.let { it.parent as? View ?: it }
    }
}
