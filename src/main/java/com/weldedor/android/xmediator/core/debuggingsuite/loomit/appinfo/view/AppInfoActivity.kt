/*
 * Shows a portrait debug screen with the app key, SDK version, app version, bundle ID, user ID,
 * IFA and XIFA, and lets the user share that data as JSON. At creation the activity picks a
 * presenter: a view model backed by GetAppInfo when the dependency container is initialized,
 * otherwise AppInfoNotInitialized. Two coroutines on a main-dispatcher scope collect the
 * presenter's appInfoUI and shareAppInfo flows. The toolbar share button calls the presenter's
 * onShareClicked, and each value from shareAppInfo is passed to share as JSON. onDestroy cancels
 * the scope before clearing the presenter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.addShareButton
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AppInfoActivity : Activity() {

    private lateinit var presenter: AppInfoContract
    private lateinit var mainScope: CoroutineScope
    /**
     * Chooses the toolbar and status bar color: blue when true, red when false.
     */
    private var isLoomit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        // Must be read before setupViews(), which reads isLoomit to pick the color; a missing
        // extra gives false and so the red theme.
        isLoomit = intent.getBooleanExtra("isLoomit", false)
        setupViews()

        // requireApplication() is only reached when the container reports it is initialized, so an
        // uninitialized SDK falls back to a presenter that needs no dependencies.
        presenter = if (DependencyContainer.isInitialized()) {
            val applicationContext = DependencyContainer.requireApplication().applicationContext
            AppInfoViewModel(
                GetAppInfo(
                    context = applicationContext,
                    debuggingSuiteRepository = DependencyContainer.debuggingSuiteRepository,
                    xIfaProvider = DependencyContainer.preferencesProvider,
                    consentRepository = DependencyContainer.consentRepository
                )
            )
        } else {
            AppInfoNotInitialized()
        }

        // Runs on the main dispatcher, so views are updated on the UI thread; setupViews() has
        // already set the layout, so findViewById can resolve these IDs.
        mainScope.launch {
            presenter.appInfoUI.collect { data ->
                XMediatorLogger.debug(Category.debuggingSuite) { buildInfoMessage(data) }
                val appKey: TextView = findViewById(R.id.app_key)
                appKey.text = data.appKey
                val sdkVersion: TextView = findViewById(R.id.sdk_version)
                sdkVersion.text = data.sdkVersion
                val appVersion: TextView = findViewById(R.id.app_version)
                appVersion.text = data.appVersion
                val bundleId: TextView = findViewById(R.id.bundle_id)
                bundleId.text = data.bundleId
                val userId: TextView = findViewById(R.id.user_id)
                userId.text = data.userId
                val ifa: TextView = findViewById(R.id.ifa_id)
                ifa.text = data.ifa
                val xifa: TextView = findViewById(R.id.xifa_id)
                xifa.text = data.xIfa
            }
        }

        // Each collect suspends while its flow stays active, so the share flow needs its own
        // launch to be collected alongside the UI flow.
        mainScope.launch {
            presenter.shareAppInfo.collect { info ->
                share("Integration report", info.toJsonString())
            }
        }
    }

    override fun onDestroy() {
        // Cancelling first stops both collectors, so no emission updates views or starts a share
        // after the presenter is cleared.
        mainScope.cancel()
        presenter.onCleared()
        super.onDestroy()
    }

    private fun setupViews() {
        setContentView(R.layout.com_weldedor_layout_activity_app_info)
        findViewById<LoomitToolbar>(R.id.toolbar).apply {
            setNavigationAction { closeActivity() }
            buttons { addButtons() }
            if (isLoomit) {
                // The status bar and toolbar always get the same color, so both branches set the
                // pair together.
                window.statusBarColor = ContextCompat.getColor(this@AppInfoActivity, R.color.com_weldedor_color_loomit_blue)
                setBackgroundColor(ContextCompat.getColor(this@AppInfoActivity, R.color.com_weldedor_color_loomit_blue))
            } else {
                window.statusBarColor = ContextCompat.getColor(this@AppInfoActivity, R.color.com_weldedor_color_x3m_red)
                setBackgroundColor(ContextCompat.getColor(this@AppInfoActivity, R.color.com_weldedor_color_x3m_red))
            }
        }
        // The LoomitToolbar in the layout replaces the platform action bar, which would otherwise
        // show above it.
        actionBar?.hide()
    }

    private fun closeActivity() {
        finish()
    }

    private fun LoomitToolbar.Buttons.addButtons() {
        addShareButton { onShareClick() }
    }

    private fun onShareClick() {
        presenter.onShareClicked()
    }

    companion object {

        /**
         * The "isLoomit" key written here must match the key read in onCreate, or the screen falls
         * back to the red theme.
         */
        fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { buildLaunchMessage(isLoomit) }
            val intent = Intent(context, AppInfoActivity::class.java)
            intent.putExtra("isLoomit", isLoomit)
            context.startActivity(intent)
        }

        private fun buildLaunchMessage(isLoomit: Boolean): String = "Creating AppInfoActivity... isLoomit: $isLoomit"

        /**
         * Used lazily by the debug log lambda, so the string is only built when that log level is
         * emitted.
         */
        private fun buildInfoMessage(data: AppInfoUI) =
            "App info -> appKey: ${data.appKey}, SDK Version: ${data.sdkVersion}, App Version: ${data.appVersion}, Bundle ID: ${data.bundleId}"
    }
}
