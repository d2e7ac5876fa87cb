package com.drabenex.example

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view.TestingToolsActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The example screen as a user of the A/B test's "levelplay" group gets it: the stand-in backend
 * names LevelPlay as partner in ironSource's place (one SDK owner per process), and the ads of
 * itt-lp, rew-lp and ban-lp come from LevelPlay ad units. The screen's user id reaches LevelPlay,
 * and the debugging suite's testing tools open LevelPlay's test suite.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostLevelPlay {

    @Test
    fun start() {
        val backend = AdBackend.shared()
        HostSupplier.host = backend.baseUrl()
        println("Stand-in ad backend at ${backend.baseUrl()}")
        // Changed in place before the screen opens, so the init reply the SDK gets names
        // LevelPlay.
        val partners = backend.config().getAsJsonArray("partners")
        // Every IronSource entry goes before the LevelPlay ones come in, so the reply never names
        // both.
        partners.removeAll { it.asJsonObject["name"].asString == "IronSource" }
        partners.addAll(backend.config().getAsJsonArray("levelplay_partners"))
        showPlacements("LevelPlay", "itt-lp", "rew-lp", "ban-lp")

        // The toggle is added before the suite opens; the wait below holds until the suite shows
        // the tools button.
        XMediatorToggles.setInternalToggles(XMediatorToggles.all + "debugging_suite_tools_enabled")
        val suite = Robolectric.buildActivity(DebuggingSuiteActivity::class.java).setup().get()
        MainLooper.runUntil { suite.findViewById<View>(R.id.buttonTestingTools).visibility == View.VISIBLE }
        suite.findViewById<View>(R.id.buttonTestingTools).performClick()
        // Built from the intent the suite started, as Android would open it.
        val tools = Robolectric.buildActivity(TestingToolsActivity::class.java, shadowOf(suite).nextStartedActivity).setup().get()
        // Every child of the container is cast to TextView; any other view there throws.
        val buttons = tools.findViewById<LinearLayout>(R.id.toolsContainer).let { c -> (0 until c.childCount).map { c.getChildAt(it) as TextView } }
        println("Testing tools: ${buttons.map { it.text }}; clicking \"LevelPlay Test Suite\"")
        buttons.first { it.text == "LevelPlay Test Suite" }.performClick()
    }
}
