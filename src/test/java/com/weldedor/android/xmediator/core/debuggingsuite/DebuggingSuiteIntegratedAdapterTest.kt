/*
 * Starts the SDK once for the whole class after three steps: it gives the app manifest metadata
 * with an adapter version, turns on adapter_versions_enabled and saves a network choice in the
 * data store. It then checks how the debugging suite shows that state. The guard on
 * DependencyContainer.isInitialized lets the setup do its work only for the first test. The in-app
 * testing line the start logs is saved in a companion field so later tests can still read it. One
 * test reads the integration report's rows; the other stops and restarts in-app testing of the
 * saved network from its screen, then finishes it from the suite menu, checking the stored
 * selection after each step.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.di.xMediatorDataStore
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteTestSdk.isShown
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteTestSdk.text
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view.IntegrationReportActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/**
 * An app whose manifest carries the AppLovin adapter's version (as the adapter's manifest merges
 * it in) and AppLovin selected for in-app testing by an earlier session; the SDK starts once with it.
 */
@RunWith(RobolectricTestRunner::class)
class DebuggingSuiteIntegratedAdapterTest {

    @Before
    fun integrateAppLovin() {
        // Later tests find the SDK started and rely on what the first setup stored.
        if (DependencyContainer.isInitialized()) return
        val app = RuntimeEnvironment.getApplication()
        // The metadata is placed in the package info before the SDK starts, keyed by the adapter's
        // class name.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putString(APPLOVIN_ADAPTER, "13.0.0.1") }
        // The SDK reads the adapters' versions at start when an earlier reply turned this on.
        XMediatorToggles.setInternalToggles(setOf("adapter_versions_enabled"))
        // A network an earlier session selected for in-app testing.
        runBlocking { DataStoreSelectedNetworkRepository(app.xMediatorDataStore).save("AppLovin") }
        SuiteTestSdk.initialize()
        // Robolectric clears the logs after each test: the start's line is kept for the test that reads it.
        MainLooper.runUntil { inAppTestingLog() != null }
        inAppTestingAtStart = inAppTestingLog()
    }

    @Test
    fun `the x3m report lists an integrated adapter with its versions`() {
        val report = Robolectric.buildActivity(IntegrationReportActivity::class.java).setup().get()
        val integrated = report.findViewById<LinearLayout>(R.id.sdk_integrations)
        // The rows are added after the activity is set up, so the test waits for the first one.
        MainLooper.runUntil { integrated.childCount > 0 }
        // The manifest's version wins over the one the adapter's BuildConfig gives (13.3.1.2).
        val row = integrated.getChildAt(0)
        // The expected values are the name, SDK version and adapter version, read from the three
        // TextViews of the first row.
        assertEquals(
            listOf("AppLovin", "13.0.0", "13.0.0.1"),
            listOf(R.id.tv_network_name, R.id.tv_sdk_version, R.id.tv_adapter_version).map { row.findViewById<TextView>(it).text.toString() },
        )
    }

    @Test
    fun `a network selected for in-app testing is named at start, stopped and started from its screen, and finished from the menu`() {
        assertEquals("In-App testing enabled with network: AppLovin", inAppTestingAtStart)
        val screen = Robolectric.buildActivity(InAppNetworkTestingActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.networksList)
        // Waits until the adapter holds rows beyond the list's headers; the saved network is then
        // expected at position 1.
        MainLooper.runUntil { list.adapter.count > list.headerViewsCount }
        // Each tap first waits until the row's active label matches the expected state, then
        // clicks row 1 and confirms the dialog with its positive button, so no tap lands before
        // the previous change shows.
        fun tapAppLovin(active: Boolean) {
            MainLooper.runUntil { list.adapter.getView(1, null, list).findViewById<View>(R.id.labelActive).visibility == if (active) View.VISIBLE else View.GONE }
            list.performItemClick(list.adapter.getView(1, null, list), 1, 0)
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Tapping the active network stops it and clears the stored selection; tapping it again
        // stores it once more.
        tapAppLovin(active = true)
        MainLooper.runUntil { selectedNetwork() == null }
        tapAppLovin(active = false)
        MainLooper.runUntil { selectedNetwork() == "AppLovin" }

        val menu = Robolectric.buildActivity(DebuggingSuiteActivity::class.java).setup().get()
        MainLooper.runUntil { menu.isShown(R.id.containerSelectedPartner) }
        assertEquals("AppLovin", menu.text(R.id.containerSelectedPartnerPartnerName))
        // Finishing the test from the menu must hide the selected-partner container and clear the
        // stored selection.
        menu.findViewById<View>(R.id.buttonFinishTest).performClick()
        MainLooper.runUntil { !menu.isShown(R.id.containerSelectedPartner) }
        assertEquals(null, selectedNetwork())
    }

    /**
     * Reads the stored selection through the repository DependencyContainer holds, blocking until
     * the read completes.
     */
    private fun selectedNetwork() = runBlocking { DependencyContainer.selectedNetworkRepository.readNetworkName() }

    private fun inAppTestingLog() =
        ShadowLog.getLogsForTag("[XMed:DEBUGGING-SUITE]").map { it.msg }.firstOrNull { it.startsWith("In-App testing enabled") }

    private companion object {
        const val APPLOVIN_ADAPTER = "com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork"
        /**
         * Held in the companion because JUnit makes a new instance for each test while the setup
         * works only once.
         */
        var inAppTestingAtStart: String? = null
    }
}
