/*
 * Shows the Loomit main menu, whose buttons open the suite's other screens, plus a panel for the
 * A/B test group forced from the suite. The view model owns the forced-test state. The activity
 * collects that state in its own main-thread scope from onCreate and redraws the panel on each
 * value. onResume asks the view model to read the forced group again, so changes made elsewhere
 * appear when the user comes back. Reset clicks go to the view model, and onDestroy cancels both
 * scopes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.AppInfoActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.view.IntegrationReportActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The Loomit main menu, opened when the init reply's scope is Loomit's; it shows the A/B test
 * group forced from the suite, with a reset.
 */
class LoomitDebuggingSuiteActivity : Activity() {

    private lateinit var viewModel: LoomitMainMenuViewModel
    private lateinit var mainScope: CoroutineScope

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite_loomit)
        actionBar?.hide()
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_loomit_blue)
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        // No scope is passed here, so the view model builds its own main-thread scope; that scope
        // is separate from mainScope and is cancelled through onCleared.
        viewModel = LoomitMainMenuViewModel(
            DependencyContainer.abTestService,
            ResetABTestGroup(DependencyContainer.abTestService),
        )

        findViewById<View>(R.id.iconToolbarClose).setOnClickListener { finish() }
        findViewById<View>(R.id.buttonIntegrationReport).setOnClickListener { IntegrationReportActivity.launch(this) }
        findViewById<View>(R.id.buttonABTesting).setOnClickListener { ABTestActivity.launch(this) }
        // App info, the event viewer and developer settings get true from this menu, while the x3m
        // menu passes false for the same screens.
        findViewById<View>(R.id.buttonAppInfo).setOnClickListener { AppInfoActivity.launch(this, true) }
        findViewById<View>(R.id.buttonEventViewer).setOnClickListener { EventViewerActivity.launch(this, true) }
        findViewById<View>(R.id.developerSettingsText).setOnClickListener { DeveloperSettingsScreen.showIn(this, true) }
        findViewById<View>(R.id.buttonResetABTest).setOnClickListener { viewModel.onResetABTestClicked() }

        // A state flow hands its current value to a new collector, so the panel is drawn right
        // away, hidden while the value is still null, before onResume has loaded anything.
        mainScope.launch {
            viewModel.forcedABTest.collect { showForcedABTest(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onDestroy() {
        mainScope.cancel()
        viewModel.onCleared()
        super.onDestroy()
    }

    private fun showForcedABTest(forcedABTest: ForcedABTestUI?) {
        val container = findViewById<View>(R.id.forcedGroup)
        // A null value hides the whole panel, so the panel looks the same before the first read as
        // when nothing is forced.
        if (forcedABTest == null) {
            container.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE
        container.findViewById<TextView>(R.id.name).text =
            "A/B test ${forcedABTest.abTestId}: group ${forcedABTest.group.uppercase()} forced"
        val icons = container.findViewById<LinearLayout>(R.id.mediatorIconsContainer)
        // Old icons are removed first because the panel is redrawn on every emission; without
        // this, icons would pile up.
        icons.removeAllViews()
        // Converts 28 dp to pixels: at density 1.5 this gives 42 px, and toInt truncates any
        // fraction.
        val iconSize = (28 * resources.displayMetrics.density).toInt()
        forcedABTest.mediators.forEach { icon ->
            icons.addView(
                ImageView(this).apply {
                    // resourceName is passed straight to setImageResource, so it holds a drawable
                    // resource id.
                    setImageResource(icon.resourceName)
                    layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
                },
            )
        }
    }

    companion object {
        /**
         * A context that is not an activity (the application, Unity's) starts the menu in a new
         * task.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating LoomitDebuggingSuiteActivity..." }
            val intent = Intent(context, LoomitDebuggingSuiteActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
