/*
 * Shows a portrait-only screen listing which network adapters are integrated and which are
 * missing, and lets the user share that report. onCreate picks a presenter, then collects its
 * networkInfo flow on a main-thread scope and switches the visible sections for each result.
 * addAppInfo wires the toolbar and collects the presenter's shareInfo flow, so each share click
 * comes back as an emission that opens a share sheet. The scope and presenter must both exist
 * before addAppInfo runs, and onDestroy cancels the scope before clearing the presenter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.addShareButton
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class IntegrationReportActivity : Activity() {
    companion object {
        /**
         * Only starts the activity from the given context; all screen setup happens in onCreate.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating IntegrationReportActivity..." }
            context.startActivity(Intent(context, IntegrationReportActivity::class.java))
        }
    }

    /**
     * Assigned in onCreate before addAppInfo or any collector reads it; onDestroy uses both
     * lateinit fields.
     */
    lateinit var presenter: IntegrationReportContract
    lateinit var mainScope: CoroutineScope

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Force report as portrait
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Uses the main dispatcher so the flow collectors below can update views directly. The
        // scope is cancelled in onDestroy.
        mainScope = CoroutineScope(CoroutineDispatchers().main)

        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)

        setContentView(R.layout.com_weldedor_layout_activity_integration_report_x3m)
        actionBar?.hide()

        // Uses the view model only when the dependency container is ready, because its constructor
        // reads the repository and network status service from it. Otherwise a presenter for the
        // not-initialized case is used.
        presenter = if (DependencyContainer.isInitialized()) {
            X3MIntegrationReportViewModel(
                GetNetworksInfo(
                    DependencyContainer.debuggingSuiteRepository,
                    DependencyContainer.networkStatusService,
                )
            )
        } else {
            X3MIntegrationReportNotInitialized()
        }

        // Must run after presenter and mainScope are assigned, since both the share button and the
        // shareInfo collector use them.
        addAppInfo()

        // Collects until mainScope is cancelled. Each emission picks one of three view states: SDK
        // not initialized, failed, or a success result.
        mainScope.launch {
            presenter.networkInfo.collect { info ->
                when (info) {
                    // This branch and the Failed branch hide the missing-adapters section and
                    // reuse one error TextView. Only the message text differs.
                    NetworkInfo.SdkNotInitialized -> {
                        findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
                        findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
                            visibility = View.VISIBLE
                            text = getString(R.string.com_weldedor_string_sdk_integrations_missing_init)
                        }
                    }
                    NetworkInfo.Failed -> {
                        findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
                        findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
                            visibility = View.VISIBLE
                            text = getString(R.string.com_weldedor_string_sdk_integrations_init_failed)
                        }
                    }
                    is NetworkInfo.Success -> {
                        // A success with no adapters at all shows the same empty message that
                        // addSuccessfulIntegrations shows for an empty success list.
                        if (info.hasNoAdapters()) {
                            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
                            findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
                                visibility = View.VISIBLE
                                text = getString(R.string.com_weldedor_string_sdk_integrations_empty)
                            }
                        } else {
                            // Each call fills its own container and controls its own section's
                            // visibility, so a success can show both lists, or only one.
                            addSuccessfulIntegrations(info.successAdapters)
                            addMissingIntegrations(info.missingAdapters)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The scope is cancelled first so no collector can touch views or the presenter after
        // onCleared runs.
        mainScope.cancel()
        presenter.onCleared()
        super.onDestroy()
    }

    fun addAppInfo() {
        val toolbar = findViewById<LoomitToolbar>(R.id.toolbar)
        toolbar.setNavigationAction {
            finish()
        }
        toolbar.buttons {
            // The click only notifies the presenter. The actual share happens when shareInfo emits
            // in the collector below.
            addShareButton {
                presenter.onShareClicked()
            }
        }

        mainScope.launch {
            // Each emitted value is serialized to JSON and shared under a fixed title.
            presenter.shareInfo.collect {
                val title = "Integration report"
                share(
                    title = title,
                    message = it.toJsonString()
                )
            }
        }
    }

    fun addSuccessfulIntegrations(successfulAdapters: List<NetworkStatus.Successful>) {
        val container = findViewById<LinearLayout>(R.id.sdk_integrations)
        // An empty list shows the empty message and returns before touching the container.
        if (successfulAdapters.isEmpty()) {
            val textView = findViewById<TextView>(R.id.sdk_integrations_error_message)
            textView.visibility = View.VISIBLE
            textView.text = resources.getText(R.string.com_weldedor_string_sdk_integrations_empty)
            return
        }
        // Clears any error message left visible by an earlier state once at least one adapter
        // exists.
        findViewById<TextView>(R.id.sdk_integrations_error_message).visibility = View.GONE
        successfulAdapters.forEach { network ->
            XMediatorLogger.debug(Category.debuggingSuite) { "Found ${network.name} adapter version ${network.adapterVersion}" }
            // With attachToRoot false, the row gets layout params from the container, and addView
            // below attaches it exactly once.
            val item = LayoutInflater.from(this)
                .inflate(R.layout.com_weldedor_layout_list_item_success_partner, container, false)

            val nameTextView: TextView = item.findViewById(R.id.tv_network_name)
            nameTextView.text = network.name

            val sdkVersionTextView: TextView = item.findViewById(R.id.tv_sdk_version)
            sdkVersionTextView.text = network.sdkVersion

            val adapterVersionTextView:  TextView = item.findViewById(R.id.tv_adapter_version)
            adapterVersionTextView.text = network.adapterVersion

            val networkImage = item.findViewById<RemoteImageView>(R.id.iv_network_image)
            // The network logo is fetched by network name, so rows with the same name get the same
            // image.
            networkImage.setNetworkImageUrlByName(network.name)

            container.addView(item)
        }
    }

    fun addMissingIntegrations(missingIntegrations: List<NetworkStatus.MissingAdapter>) {
        val container = findViewById<LinearLayout>(R.id.adapter_missing_integrations)
        // With no missing adapters, the whole missing section is hidden, not just left empty.
        if (missingIntegrations.isEmpty()) {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
            return
        }
        // Shown explicitly because the error states above set this section to GONE.
        findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.VISIBLE
        missingIntegrations.forEach { network ->
            XMediatorLogger.debug(Category.debuggingSuite) { "Missing adapter for ${network.name}" }
            val item = LayoutInflater.from(this)
                .inflate(R.layout.com_weldedor_layout_list_item_missing_partner, container, false)

            val nameTextView: TextView = item.findViewById(R.id.tv_network_name)
            nameTextView.text = network.name

            val adapterVersionTextView: TextView = item.findViewById(R.id.tv_adapter_error)
            // Despite the variable name, this shows the adapter's error text, not a version.
            adapterVersionTextView.text = network.error

            val networkImage = item.findViewById<RemoteImageView>(R.id.iv_network_image)
            networkImage.setNetworkImageUrlByName(network.name)

            container.addView(item)
        }
    }
}
