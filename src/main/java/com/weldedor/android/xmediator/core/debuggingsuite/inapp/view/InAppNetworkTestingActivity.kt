/*
 * Lists the networks that can be tested on their own and lets the user start or stop the test of
 * one. Once the dependency container is initialized, the testable-networks flow is combined with
 * the stored selected name, and every change to either redraws the list with the active network
 * marked. Tapping a row opens a dialog whose positive button clears the stored name for the active
 * network, or saves the tapped name otherwise. That store change then flows back through the same
 * combine. All coroutines run in a main-thread scope that onDestroy cancels.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The networks that can be tested alone; tapping one starts or stops its test.
 */
internal class InAppNetworkTestingActivity : Activity() {

    /**
     * Created in onCreate and cancelled in onDestroy; the store writes started from the dialog
     * buttons also run in it, so they can be cancelled if the screen is destroyed first.
     */
    private lateinit var mainScope: CoroutineScope
    private lateinit var adapter: NetworksAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.com_weldedor_layout_activity_in_app_network_testing)
        actionBar?.hide()
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        findViewById<LoomitToolbar>(R.id.toolbar).setNavigationAction { finish() }

        adapter = NetworksAdapter(this)
        val networksList = findViewById<ListView>(R.id.networksList)
        // The header is added before the adapter is set and passed with isSelectable false, so it
        // takes the first position and is not selectable.
        networksList.addHeaderView(
            LayoutInflater.from(this).inflate(R.layout.com_weldedor_in_app_network_testing_list_item, networksList, false),
            null,
            false,
        )
        networksList.adapter = adapter
        // Click positions count the header, so it is subtracted: with one header, a tap at
        // position 3 reads adapter item 2.
        networksList.setOnItemClickListener { _, _, position, _ ->
            adapter.getItem(position - networksList.headerViewsCount)?.let { showTestDialog(it) }
        }

        // With no initialized container, the container's services are never read; the empty-state
        // text is shown and nothing loads.
        if (!DependencyContainer.isInitialized()) {
            showNetworks(emptyList())
            return
        }
        mainScope.launch {
            val testableNetworks = GetTestableNetworks(
                DependencyContainer.debuggingSuiteRepository,
                DependencyContainer.networkStatusService,
            ).execute()
            // combine emits only after both flows have emitted once, then again on each change of
            // either. A network is active when its name equals the stored name, so with a null
            // stored name none is active.
            testableNetworks
                .combine(DependencyContainer.selectedNetworkRepository.readNetworkNameAsFlow()) { networks, selected ->
                    networks.map { TestableNetwork(it.name, it.name == selected) }
                }
                .collect { showNetworks(it) }
        }
    }

    override fun onDestroy() {
        mainScope.cancel()
        super.onDestroy()
    }

    private fun showNetworks(networks: List<TestableNetwork>) {
        // The empty-state text is visible only for an empty list; the adapter is cleared before
        // refilling so earlier emissions don't pile up.
        findViewById<View>(R.id.tv_no_configuration_found).visibility = if (networks.isEmpty()) View.VISIBLE else View.GONE
        adapter.clear()
        adapter.addAll(networks)
    }

    private fun showTestDialog(network: TestableNetwork) {
        val builder = AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setNegativeButton(R.string.com_weldedor_string_cancel, null)
        // The dialog offers the opposite of the network's current state. Either button only writes
        // the store, and the list then updates through the collected flow rather than here.
        if (network.isActive) {
            builder
                .setMessage(getString(R.string.com_weldedor_string_in_app_testing_dialog_stop_message, network.name))
                .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _, _ ->
                    mainScope.launch {
                        ClearSelectedNetwork(DependencyContainer.selectedNetworkRepository).execute()
                        XMediatorLogger.info(Category.debuggingSuite) { "In-App testing stopped: ${network.name}" }
                    }
                }
        } else {
            builder
                .setMessage(getString(R.string.com_weldedor_string_in_app_testing_dialog_start_message, network.name))
                .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_start_test) { _, _ ->
                    mainScope.launch {
                        DependencyContainer.selectedNetworkRepository.save(network.name)
                        XMediatorLogger.info(Category.debuggingSuite) { "In-App testing started: ${network.name}" }
                    }
                }
        }
        builder.show()
    }

    companion object {
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating InAppNetworkTestingActivity..." }
            context.startActivity(Intent(context, InAppNetworkTestingActivity::class.java))
        }
    }
}

private data class TestableNetwork(val name: String, val isActive: Boolean)

/**
 * Passes 0 as the resource because getView inflates its own row layout, reusing convertView
 * whenever the list supplies one.
 */
private class NetworksAdapter(context: Context) : ArrayAdapter<TestableNetwork>(context, 0) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.com_weldedor_list_item_in_app_network, parent, false)
        val network = getItem(position)!!
        view.findViewById<TextView>(R.id.name).text = network.name
        view.findViewById<View>(R.id.labelActive).visibility = if (network.isActive) View.VISIBLE else View.GONE
        return view
    }
}
