/*
 * Checks the suite's data flow through its screens. Initialization sends a config request to
 * SuiteTestSdk's fake backend, and an internal toggle picks which of two menus opening the suite
 * starts. Reports render the mediators and partners of the backend's reply, app info shows and
 * shares identifiers, and the A/B test service keeps default and forced groups apart. Screens load
 * asynchronously, so tests wait with MainLooper.runUntil, and shared JSON is read from the chooser
 * intent by waitForSharedText. Toggles changed by a test are restored afterwards by
 * restoreToggles.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.JsonParser
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteTestSdk.backend
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteTestSdk.isShown
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteTestSdk.nextActivity
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteTestSdk.text
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.AppInfoActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.view.IntegrationReportActivity as LoomitIntegrationReportActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view.IntegrationReportActivity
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

@RunWith(RobolectricTestRunner::class)
class DebuggingSuiteTest {
    private val togglesBefore = XMediatorToggles.all

    @After
    fun restoreToggles() {
        XMediatorToggles.setInternalToggles(togglesBefore)
    }

    @Test
    fun `after initialization the suite asks the backend for its config and opens the menu of the reply's scope`() {
        val host = SuiteTestSdk.initialize()

        // With the toggle absent the main suite menu opens; added back, the same call opens the
        // other menu.
        XMediatorToggles.setInternalToggles(XMediatorToggles.all - "loomit_debugging_suite_enabled")
        XMediatorAds.openDebuggingSuite(host)
        nextActivity(DebuggingSuiteActivity::class.java)

        XMediatorToggles.setInternalToggles(XMediatorToggles.all + "loomit_debugging_suite_enabled")
        XMediatorAds.openDebuggingSuite(host)
        nextActivity(LoomitDebuggingSuiteActivity::class.java)

        // awaitRequests waits, with a bound of 10_000, for one request to the init path; its body
        // must carry the app key the SDK was initialized with.
        val request = backend.awaitRequests("general-config/debugging-suite/init", 1, 10_000).first()
        assertEquals(SuiteTestSdk.APP_KEY, request.json().getAsJsonObject("app").get("app_key").asString)
    }

    @Test
    fun `the Loomit report shows a tab per mediator of the suite reply with its networks, and the mediator's debugger button`() {
        val host = SuiteTestSdk.initialize()
        XMediatorAds.openDebuggingSuite(host)
        // Intents started by opening the suite are cleared so that the later read returns the one
        // started by the debugger button.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val report = Robolectric.buildActivity(LoomitIntegrationReportActivity::class.java).setup().get()
        val tabs = report.findViewById<LinearLayout>(R.id.tabContainer)
        MainLooper.runUntil { tabs.childCount > 0 }

        // There is one tab per mediator of the reply, in reply order, and the first tab's networks
        // are listed before any tap.
        assertEquals(listOf("LevelPlay", "XMediator"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as Button).text.toString() })
        assertEquals("ADAPTER 1.114.0", report.text(R.id.tvMediationAdapterVersion))
        assertEquals(listOf("IronSource"), report.rows())

        tabs.getChildAt(1).performClick()
        // The second tab lists three networks once rebound and, unlike the first assert block,
        // shows the debugger button, which opens the main suite menu.
        MainLooper.runUntil { report.rows().size == 3 }
        assertEquals(listOf("AppLovin", "IronSource", "LevelPlay"), report.rows())
        assertEquals("SDK 1.114.0", report.text(R.id.tvMediationSdkVersion))
        assertTrue(report.isShown(R.id.fabDebugger))
        report.findViewById<Button>(R.id.fabDebugger).performClick()
        assertEquals(DebuggingSuiteActivity::class.java.name, shadowOf(report).nextStartedActivity.component?.className)
    }

    @Test
    fun `a failed suite request shows the report's error, and opening the suite again retries it`() {
        SuiteTestSdk.initialize()
        val repository = DependencyContainer.debuggingSuiteRepository
        // The repository starts from a failed result, and the backend fails exactly one init
        // request with 500, so this init leaves the report showing its error.
        repository.setInitializationResult(InitResult.Error.RequestFailed.error())
        backend.fail("general-config/debugging-suite/init", 500, 1)
        repository.init()

        val report = Robolectric.buildActivity(LoomitIntegrationReportActivity::class.java).setup().get()
        MainLooper.runUntil { report.isShown(R.id.tvErrorInitialization) }
        assertFalse(report.isShown(R.id.mainContent))

        // The second init gets a normal reply because only one failure was queued, and the report
        // switches to its content.
        repository.init()
        MainLooper.runUntil { report.isShown(R.id.mainContent) }
    }

    @Test
    fun `the x3m report lists the init reply's partners with their adapters' build versions and shares them as JSON`() {
        SuiteTestSdk.initialize()
        val report = Robolectric.buildActivity(IntegrationReportActivity::class.java).setup().get()
        val integrated = report.findViewById<LinearLayout>(R.id.sdk_integrations)
        MainLooper.runUntil { integrated.childCount > 0 }
        // Partner names from the backend's own config set the expected row order.
        val partners = backend.config().getAsJsonArray("partners").map { it.asJsonObject.get("name").asString }
        val versions = mapOf("AppLovin" to "13.3.1.2", "Max" to "13.3.1.2", "MaxPostbid" to "13.3.1.2", "IronSource" to "1.114.0")
        assertEquals(
            partners.map { listOf(it, versions.getValue(it).substringBeforeLast("."), versions.getValue(it)) },
            (0 until integrated.childCount).map { row ->
                listOf(R.id.tv_network_name, R.id.tv_sdk_version, R.id.tv_adapter_version).map { integrated.getChildAt(row).findViewById<TextView>(it).text.toString() }
            },
        )
        // Every partner has its adapter, so no row is listed as missing.
        assertEquals(0, report.findViewById<LinearLayout>(R.id.adapter_missing_integrations).childCount)

        report.findViewById<android.view.View>(R.id.button_share).performClick()
        val json = JsonParser.parseString(waitForSharedText(report)).asJsonObject
        assertEquals(partners, json.getAsJsonArray("integratedAdapters").map { it.asJsonObject.get("partnerName").asString })
        assertEquals(0, json.getAsJsonArray("missingIntegration").size())
    }

    @Test
    fun `app info shows the app's identifiers and shares them as JSON`() {
        SuiteTestSdk.initialize()
        val appInfo = Robolectric.buildActivity(AppInfoActivity::class.java).setup().get()
        MainLooper.runUntil { appInfo.text(R.id.app_key) == SuiteTestSdk.APP_KEY }
        assertEquals("1.114.0", appInfo.text(R.id.sdk_version))
        assertEquals(appInfo.packageName, appInfo.text(R.id.bundle_id))
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(appInfo).id, appInfo.text(R.id.ifa_id))
        val xifa = runBlocking { DependencyContainer.preferencesProvider.flushTrackingState() }
        // The screen must show the same value that flushTrackingState returns.
        assertEquals(xifa, appInfo.text(R.id.xifa_id))

        appInfo.findViewById<android.view.View>(R.id.button_share).performClick()
        val json = JsonParser.parseString(waitForSharedText(appInfo)).asJsonObject
        assertEquals(SuiteTestSdk.APP_KEY, json.get("appKey").asString)
        assertEquals(xifa, json.get("xifa").asString)
    }

    @Test
    fun `the Loomit menu shows the forced A-B test group and resets it`() {
        SuiteTestSdk.initialize()
        runBlocking { DependencyContainer.abTestService.forceGroup(1, "b") }
        val menu = Robolectric.buildActivity(LoomitDebuggingSuiteActivity::class.java).setup().get()
        MainLooper.runUntil { menu.isShown(R.id.forcedGroup) }
        // The group is stored as "b" but shown in upper case.
        assertEquals("A/B test 1: group B forced", menu.text(R.id.name))

        menu.findViewById<Button>(R.id.buttonResetABTest).performClick()
        MainLooper.runUntil { !menu.isShown(R.id.forcedGroup) }
        assertEquals(emptyMap<String, String>(), runBlocking { DependencyContainer.abTestService.getForcedGroups() })
    }

    @Test
    fun `default and forced groups of several A-B tests are all kept`() {
        SuiteTestSdk.initialize()
        val service = DependencyContainer.abTestService
        runBlocking {
            // The third ABTest argument becomes each test's default group, as the getDefaultGroups
            // assert shows; forcing a group does not replace the default.
            service.save(listOf(ABTest(1, "one", "a", emptyList()), ABTest(2, "two", "b", emptyList())))
            service.forceGroup(1, "b")
            service.forceGroup(2, "a")
        }
        assertEquals(mapOf("1" to "a", "2" to "b"), runBlocking { service.getDefaultGroups() })
        assertEquals(mapOf("1" to "b", "2" to "a"), runBlocking { service.getForcedGroups() })
        runBlocking { service.unforceGroup(1); service.unforceGroup(2) }
    }

    /**
     * Forces measure and layout so the RecyclerView has children before their network names are
     * read.
     */
    private fun Activity.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { (list.getChildAt(it).findViewById<android.widget.TextView>(R.id.tvNetworkName)).text.toString() }
    }

    private fun waitForSharedText(activity: Activity): String {
        // Waits for the chooser to start, then takes the EXTRA_TEXT of its wrapped intent; the !!
        // fails the test if either is absent.
        MainLooper.runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION")
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }
}
