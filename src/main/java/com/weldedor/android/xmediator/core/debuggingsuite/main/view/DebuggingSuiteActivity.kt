/*
 * Shows the x3m main menu. It has a button for each screen of the suite, a panel for the network
 * under in-app testing with a button to finish that test, and a testing-tools button shown only
 * when the view model says so. The view model is chosen once in onCreate, depending on whether the
 * dependency container is initialized. The activity collects the view model's two flows in a
 * main-thread scope and updates the views on each value. onDestroy cancels that scope and then
 * calls the view model's onCleared.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.AppInfoActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view.TestingToolsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view.IntegrationReportActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The x3m main menu: one button per screen of the suite, and the partner under in-app test.
 */
class DebuggingSuiteActivity : Activity() {

    /**
     * Typed as MainMenuContract so that either implementation chosen in onCreate works with the
     * same code below.
     */
    private lateinit var viewModel: MainMenuContract
    private lateinit var mainScope: CoroutineScope

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite)
        actionBar?.hide()
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        mainScope = CoroutineScope(CoroutineDispatchers().main)

        // Building MainMenuViewModel reads services from the container, so it happens only once
        // the container is initialized; otherwise MainMenuNotInitialized is used.
        viewModel = if (DependencyContainer.isInitialized()) {
            MainMenuViewModel(
                DependencyContainer.getSelectedNetwork,
                GetAvailableTools(DependencyContainer.testingToolsService),
                ClearSelectedNetwork(DependencyContainer.selectedNetworkRepository),
            )
        } else {
            MainMenuNotInitialized()
        }

        findViewById<View>(R.id.iconToolbarClose).setOnClickListener { finish() }
        findViewById<View>(R.id.buttonIntegrationReport).setOnClickListener { IntegrationReportActivity.launch(this) }
        // The event viewer, app info and developer settings get false from this menu, while the
        // Loomit menu passes true for the same screens.
        findViewById<View>(R.id.buttonEventViewer).setOnClickListener { EventViewerActivity.launch(this, false) }
        findViewById<View>(R.id.buttonInAppTesting).setOnClickListener { InAppNetworkTestingActivity.launch(this) }
        findViewById<View>(R.id.buttonTestingTools).setOnClickListener { TestingToolsActivity.launch(this) }
        findViewById<View>(R.id.buttonPrivacySettings).setOnClickListener { PrivacySettingsActivity.launch(this) }
        findViewById<View>(R.id.buttonAppInfo).setOnClickListener { AppInfoActivity.launch(this, false) }
        findViewById<View>(R.id.developerSettingsText).setOnClickListener { DeveloperSettingsScreen.showIn(this, false) }
        // Finishing is left to the view model, which is given ClearSelectedNetwork when
        // initialized; the panel hides through the selectedNetwork collector once that flow emits
        // null.
        findViewById<View>(R.id.buttonFinishTest).setOnClickListener { viewModel.onFinishTestClicked() }

        mainScope.launch {
            // A null name hides the partner panel and any other name shows it. The text is still
            // set, and is empty for null, but it sits inside the hidden panel.
            viewModel.selectedNetwork.collect { networkName ->
                findViewById<View>(R.id.containerSelectedPartner).visibility =
                    if (networkName == null) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.containerSelectedPartnerPartnerName).text = networkName
            }
        }
        // Runs in its own coroutine because collect doesn't return while its flow is active, so a
        // collector placed after the one above in the same launch might never start.
        mainScope.launch {
            viewModel.showTestingTools.collect { show ->
                findViewById<View>(R.id.buttonTestingTools).visibility = if (show) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onDestroy() {
        // The activity scope is cancelled before onCleared is called, so both collectors stop
        // before the view model is cleared.
        mainScope.cancel()
        viewModel.onCleared()
        super.onDestroy()
    }

    companion object {
        /**
         * A context that is not an activity (the application, Unity's) starts the menu in a new
         * task.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating DebuggingSuiteActivity..." }
            val intent = Intent(context, DebuggingSuiteActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
