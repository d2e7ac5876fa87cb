/*
 * Opens the debugging suite from the example screen under Robolectric and prints what each of its
 * screens shows. Robolectric records the activities a click starts without launching them, so
 * started() builds each one from the next recorded intent, and the menu stays the source for every
 * screen opened from it. Each screen fills after it opens, so each step waits on
 * MainLooper.runUntil before texts() reads it; the share buttons' chooser intents are read through
 * sharedText().
 */
package com.drabenex.example

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * The example screen started against the stand-in backend, then the debugging suite opened as an
 * app's developer opens it, and its screens (integration report, app info, privacy settings, the
 * developer settings overlay, In-App Testing) read as they show.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostDebuggingSuite {

    @Test
    fun start() {
        val backend = AdBackend.shared()
        // Set before the activity is built, because its onCreate starts the SDK, whose requests
        // must reach the AdBackend's base URL.
        HostSupplier.host = backend.baseUrl()
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        MainLooper.runUntil { activity.lines.any { it.startsWith("XMediatorAds.startWith") } }

        XMediatorAds.openDebuggingSuite(activity)
        val menu = started(activity)
        println("Debugging suite: ${menu.javaClass.simpleName}")

        menu.findViewById<View>(R.id.buttonIntegrationReport).performClick()
        val report = started(menu)
        // The list fills after the screen opens; reading it earlier would print nothing.
        MainLooper.runUntil { report.findViewById<ViewGroup>(R.id.sdk_integrations).childCount > 0 }
        println("Integration report, SDK integrations: ${texts(report.findViewById(R.id.sdk_integrations))}")
        println("Integration report, missing integrations: ${texts(report.findViewById(R.id.adapter_missing_integrations))}")
        report.findViewById<View>(R.id.button_share).performClick()
        println("Integration report shared: ${sharedText(report)}")

        menu.findViewById<View>(R.id.buttonAppInfo).performClick()
        val appInfo = started(menu)
        // The key view fills later; matching the exact key shows the screen has its data.
        MainLooper.runUntil { appInfo.findViewById<TextView>(R.id.app_key).text.toString() == ExampleActivity.APP_KEY }
        println("App info: ${texts(appInfo.findViewById(android.R.id.content))}")
        appInfo.findViewById<View>(R.id.button_share).performClick()
        println("App info shared: ${sharedText(appInfo)}")

        menu.findViewById<View>(R.id.buttonPrivacySettings).performClick()
        val privacy = started(menu)
        MainLooper.runUntil { privacy.findViewById<ViewGroup>(R.id.networks_consent_list).childCount > 0 }
        println("Privacy settings: ${texts(privacy.findViewById(android.R.id.content))}")

        // Developer settings opens no activity: its view is added to the menu's content, so the
        // last child is taken.
        menu.findViewById<View>(R.id.developerSettingsText).performClick()
        val content = menu.findViewById<ViewGroup>(android.R.id.content)
        val overlay = content.getChildAt(content.childCount - 1) as ViewGroup
        println("Developer settings: ${texts(overlay)}")
        val found = ArrayList<View>()
        // The click goes to the text view's parent, the row, and the answer comes back as a toast.
        overlay.findViewsWithText(found, "Is ready any Interstitial?", View.FIND_VIEWS_WITH_TEXT)
        (found.first().parent as View).performClick()
        println("Developer settings, isReady: ${ShadowToast.getTextOfLatestToast()}")

        menu.findViewById<View>(R.id.buttonInAppTesting).performClick()
        val inAppTesting = started(menu)
        val networks = inAppTesting.findViewById<ListView>(R.id.networksList)
        // Rows below headerViewsCount are headers, so the wait ends once at least one network row
        // follows them.
        MainLooper.runUntil { networks.adapter.count > networks.headerViewsCount }
        println("In-App Testing: ${(networks.headerViewsCount until networks.adapter.count).map { networks.adapter.getView(it, null, networks).findViewById<TextView>(R.id.name).text }}")
        networks.performItemClick(networks.adapter.getView(networks.headerViewsCount, null, networks), networks.headerViewsCount, 0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        println("In-App Testing dialog: ${shadowOf(dialog).message} -> ${dialog.getButton(AlertDialog.BUTTON_POSITIVE).text}")
        // Confirming makes the menu show the selected partner, which the next wait checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val selected = menu.findViewById<ViewGroup>(R.id.containerSelectedPartner)
        MainLooper.runUntil { selected.visibility == View.VISIBLE }
        println("Debugging suite menu: ${texts(selected)}")

        backend.requests("general-config/debugging-suite/init").forEach { println("backend got: ${it.method} /${it.path}") }
    }

    /**
     * Takes and removes the next recorded start, so each call gets the next screen; it throws if
     * none is recorded or the intent names no component.
     */
    private fun started(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The chooser wraps the share intent in EXTRA_INTENT, whose EXTRA_TEXT is the shared text; the
     * wait is needed because the start comes later.
     */
    private fun sharedText(from: Activity): String {
        MainLooper.runUntil { shadowOf(from).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION")
        return shadowOf(from).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /**
     * Depth first in child order, regardless of visibility, dropping blank texts; buttons count as
     * TextViews. A group holding "A", a blank text and a layout with "B" gives ["A", "B"].
     */
    private fun texts(group: ViewGroup): List<String> = (0 until group.childCount).flatMap {
        when (val child = group.getChildAt(it)) {
            is TextView -> listOf(child.text.toString()).filter(String::isNotBlank)
            is ViewGroup -> texts(child)
            else -> emptyList()
        }
    }
}
