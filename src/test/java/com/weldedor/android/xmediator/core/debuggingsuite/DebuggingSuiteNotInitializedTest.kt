/*
 * Opens the debugging suite while the SDK has not been started and checks each of its screens in
 * that state. The test first confirms that DependencyContainer is not initialized, then opens the
 * suite from the application context. Each button's screen is taken through
 * SuiteTestSdk.nextActivity, which pops the started intents in order and checks their class. The
 * A-B test screen is built directly rather than through the menu.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.content.Intent
import android.widget.Button
import android.widget.ListView
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteTestSdk.isShown
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteTestSdk.nextActivity
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteTestSdk.text
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.AppInfoActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view.IntegrationReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * No test of this class starts the SDK.
 */
@RunWith(RobolectricTestRunner::class)
class DebuggingSuiteNotInitializedTest {

    @Test
    fun `before initialization the suite opens from a plain context in a new task, its screens (A-B tests too) in their not-initialized state`() {
        assertFalse(DependencyContainer.isInitialized())
        XMediatorAds.openDebuggingSuite(RuntimeEnvironment.getApplication())
        // peek leaves the intent queued, so nextActivity below still takes the same one.
        val started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        // Started from a non-activity context, the intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val menu = nextActivity(DebuggingSuiteActivity::class.java)
        // The selected-partner container and the testing-tools button stay hidden before
        // initialization.
        assertFalse(menu.isShown(R.id.containerSelectedPartner))
        assertFalse(menu.isShown(R.id.buttonTestingTools))

        // Each click queues one started intent, which nextActivity takes and checks against the
        // expected class before building the activity.
        menu.findViewById<Button>(R.id.buttonIntegrationReport).performClick()
        val report = nextActivity(IntegrationReportActivity::class.java)
        MainLooper.runUntil { report.isShown(R.id.sdk_integrations_error_message) }
        assertEquals("The SDK is not initialized yet.", report.text(R.id.sdk_integrations_error_message))

        menu.findViewById<Button>(R.id.buttonEventViewer).performClick()
        val viewer = nextActivity(EventViewerActivity::class.java)
        // No events have been recorded, so the viewer's list adapter is empty.
        assertEquals(0, viewer.findViewById<ListView>(R.id.eventsList).adapter.count)

        menu.findViewById<Button>(R.id.buttonAppInfo).performClick()
        val appInfo = nextActivity(AppInfoActivity::class.java)
        // N/D stands for both the app key and the ad id while the SDK has none; the test waits for
        // the first to appear.
        MainLooper.runUntil { appInfo.text(R.id.app_key) == "N/D" }
        assertEquals("N/D", appInfo.text(R.id.ifa_id))

        val abTests = Robolectric.buildActivity(ABTestActivity::class.java).setup().get()
        // The A-B test screen must first hide its spinner and then show its default subtitle.
        MainLooper.runUntil { !abTests.isShown(R.id.loadingSpinner) }
        assertTrue(abTests.isShown(R.id.subtitleDefault))
    }
}
