/*
 * Shows a report screen with one tab per mediation and, for the selected tab, a list of its
 * networks, its version labels and a button that opens a debugging tool. onCreate picks a view
 * model based on whether DependencyContainer is initialized, binds the views, then calls
 * addIntegrationsSection. That method starts two collectors on a main-thread scope. The status
 * collector switches between spinner, content and error views, and the mediation collector
 * rebuilds the tab row. Rebuilding clicks the first tab, whose handler looks the mediation up by
 * name, fills the adapter and labels, and configures the floating button. onDestroy cancels the
 * scope and clears the view model, which stops both collectors.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetMediationsInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.LoomitIntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.LoomitIntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.LoomitIntegrationReportViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.MediationInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.adapter.IntegrationReportAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class IntegrationReportActivity : Activity() {

    companion object {
        /**
         * Logs, then starts the screen with an explicit Intent that carries no extras, so all of
         * its state is built in onCreate.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating IntegrationReportActivity..." }
            context.startActivity(
                Intent(
                    context,
                    IntegrationReportActivity::class.java,
                ),
            )
        }
    }

    /**
     * Assigned once in onCreate, either as the real view model or as the not-initialized variant.
     * Both satisfy the same contract, so the rest of the Activity never branches on which one it
     * holds.
     */
    lateinit var viewModel: LoomitIntegrationReportContract
    /**
     * Runs on the main dispatcher, so collectors may touch views directly. It must exist before
     * addIntegrationsSection launches into it, and onDestroy cancels it.
     */
    private lateinit var mainScope: CoroutineScope
    private lateinit var adapter: IntegrationReportAdapter

    /**
     * These view fields are bound in onCreate after setContentView. Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadingSpinner: ProgressBar
    private lateinit var mainContent: LinearLayout
    private lateinit var floatingButton: Button
    private lateinit var initErrorTextView: TextView
    private lateinit var mediatorAdapterInfoContainer: RelativeLayout
    private lateinit var missingMediatorAdapterTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.com_weldedor_layout_activity_integration_report_loomit)

        actionBar?.hide()
        window.statusBarColor =
            ContextCompat.getColor(this, R.color.com_weldedor_color_loomit_blue)

        // Created before the view model and before addIntegrationsSection, which launches both
        // collectors into this scope.
        mainScope = CoroutineScope(CoroutineDispatchers().main)

        // The dependency container's services are read only when it reports being initialized.
        // Otherwise the not-initialized contract supplies the flows.
        viewModel = if (DependencyContainer.isInitialized()) LoomitIntegrationReportViewModel(
            GetMediationsInfo(
                DependencyContainer.mediationService,
                DependencyContainer.inMemoryNetworkRepository,
            ),
            GetInitializationStatus(DependencyContainer.debuggingSuiteRepository),
        )
        else
            LoomitIntegrationReportNotInitialized()

        // A single adapter instance is attached here. Every later tab click calls updateData on it
        // instead of replacing it.
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter = IntegrationReportAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        loadingSpinner = findViewById(R.id.loadingSpinner)
        mainContent = findViewById(R.id.mainContent)
        floatingButton = findViewById(R.id.fabDebugger)
        initErrorTextView = findViewById(R.id.tvErrorInitialization)
        mediatorAdapterInfoContainer = findViewById(R.id.sdkInfoContainer)
        missingMediatorAdapterTextView = findViewById(R.id.tvMissingAdapter)

        // Must run after every findViewById above, because a collector may emit at once and call
        // the visibility helpers on these fields.
        addIntegrationsSection()
    }

    override fun onDestroy() {
        // The scope is cancelled before the view model is cleared, so no collector callback can
        // run against a cleared view model.
        mainScope.cancel()
        viewModel.onCleared()
        super.onDestroy()
    }

    private fun addIntegrationsSection() {
        findViewById<LoomitToolbar>(R.id.toolbar).setNavigationAction {
            closeActivity(this)
        }

        // Each flow gets its own launch because collect suspends until its flow completes.
        // Collecting both in one coroutine would stall the second behind the first.
        mainScope.launch {
            viewModel.initializationStatus.collect { status ->
                XMediatorLogger.debug(Category.debuggingSuite) { "loading initializationStatus" }
                applyInitializationStatus(status)
            }
        }
        mainScope.launch {
            viewModel.mediationInfo.collect { mediationInfo ->
                XMediatorLogger.debug(Category.debuggingSuite) { "loading viewmodel mediators" }
                showMediationTabs(mediationInfo)
            }
        }
    }

    /**
     * Succeeded shows content and the floating button, and Failed shows the error text. Any other
     * status shows only the spinner.
     */
    private fun applyInitializationStatus(status: InitializationStatus) {
        XMediatorLogger.debug(Category.debuggingSuite) { "loading initializationStatus: $status" }
        if (status == InitializationStatus.Succeeded) {
            mainContent.visibility = View.VISIBLE
            floatingButton.visibility = View.VISIBLE
            loadingSpinner.visibility = View.GONE
            initErrorTextView.visibility = View.GONE
        } else if (status == InitializationStatus.Failed) {
            showInitializationError()
        } else {
            loadingSpinner.visibility = View.VISIBLE
            mainContent.visibility = View.GONE
            floatingButton.visibility = View.GONE
            initErrorTextView.visibility = View.GONE
        }
    }

    /**
     * Reached on a Failed status, on an empty tab list, and when a clicked tab's name has no
     * matching mediation info.
     */
    private fun showInitializationError() {
        loadingSpinner.visibility = View.GONE
        mainContent.visibility = View.GONE
        floatingButton.visibility = View.GONE
        initErrorTextView.visibility = View.VISIBLE
    }

    private fun closeActivity(activity: Activity) {
        activity.finish()
    }

    private fun showMediationTabs(networks: List<MediationInfoUI>) {
        val tabContainer = findViewById<LinearLayout>(R.id.tabContainer)
        // Each emission rebuilds the row from scratch, dropping the previous buttons together with
        // their click listeners.
        tabContainer.removeAllViews()

        tabContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_background_color))

        // A ColorStateList uses the first entry whose states match, so selected comes first. The
        // negated attribute matches any view that is not selected.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(-android.R.attr.state_selected),
        )

        // Colors line up by index with the state arrays above: selected tint, then unselected
        // tint.
        val colors = intArrayOf(
            ContextCompat.getColor(this, R.color.tab_selected_tint),
            ContextCompat.getColor(this, R.color.tab_unselected_tint),
        )

        val colorStateList = ColorStateList(states, colors)

        networks.forEachIndexed { index, tabItem ->
            val tabButton = Button(this).apply {
                text = tabItem.name

                // Zero width with weight 1 splits the row evenly. For example, four tabs each take
                // a quarter of the width.
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f,
                )

                background = ContextCompat.getDrawable(context, R.drawable.com_weldedor_tab_selector)

                setTextColor(colorStateList)

                textSize = 12f
                isAllCaps = false
                gravity = Gravity.CENTER

                setPadding(0, 0, 0, 0)

                // Clearing the animator and elevation drops the default raised button look, so
                // tabs sit flat in the row.
                stateListAnimator = null
                elevation = 0f

                // The icon is optional, and a tab without one shows text only.
                val iconDrawable = tabItem.icon?.let {
                    ContextCompat.getDrawable(context, it.resourceName)
                }

                val tabIconSize = resources.getDimensionPixelSize(R.dimen.tab_icon_size)
                val tabTopMargin = resources.getDimensionPixelSize(R.dimen.tab_icon_top_margin)

                // Wrapping and mutating keeps the bounds change off the shared resource drawable.
                // Explicit bounds are required because setCompoundDrawables does not apply
                // intrinsic bounds. With size 24 and margin 4, the icon spans 4 to 28 vertically.
                val drawableToShow = iconDrawable?.let {
                    val wrappedDrawable = DrawableCompat.wrap(it).mutate()
                    wrappedDrawable.setBounds(0, tabTopMargin, tabIconSize, tabTopMargin + tabIconSize)
                    wrappedDrawable
                }

                setCompoundDrawables(null, drawableToShow, null, null)
                compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.tab_icon_padding)

                // The first tab starts selected. It is also clicked once the row is built, which
                // loads its content.
                isSelected = index == 0

                setOnClickListener {
                    // Every child is cast to Button, which holds because only this method adds
                    // views to the container, after clearing it.
                    for (i in 0 until tabContainer.childCount) {
                        (tabContainer.getChildAt(i) as Button).isSelected = false
                    }
                    this.isSelected = true

                    // If the lookup by tab name returns null, the whole screen switches to the
                    // error view and the list is left unchanged.
                    val mediationInfo = viewModel.getMediationInfo(tabItem.name)
                    if (mediationInfo == null) {
                        showInitializationError()
                        return@setOnClickListener
                    }
                    // Actualizar la RecyclerView
                    adapter.updateData(mediationInfo.networks)

                    // Both branches below overwrite this visibility, so the final value depends
                    // only on missingAdapter.
                    mediatorAdapterInfoContainer.visibility = View.VISIBLE
                    when {
                        // With a missing adapter, the version area is hidden and a message is
                        // built from the name. A mediation named "Foo" shows "Missing Foo
                        // adapter".
                        mediationInfo.missingAdapter -> {
                            mediatorAdapterInfoContainer.visibility = View.GONE
                            missingMediatorAdapterTextView.visibility = View.VISIBLE
                            missingMediatorAdapterTextView.text =
                                StringBuilder().append("Missing ").append(mediationInfo.name)
                                    .append(" adapter").toString()
                        }
                        else -> {

                            mediatorAdapterInfoContainer.visibility = View.VISIBLE
                            missingMediatorAdapterTextView.visibility = View.GONE

                            val tvMediatorSdkVersion = this@IntegrationReportActivity.findViewById<TextView>(
                                R.id.tvMediationSdkVersion,
                            )
                            // Hidden rather than left blank when the SDK version is null or empty.
                            if (!mediationInfo.sdkVersion.isNullOrEmpty()) {
                                tvMediatorSdkVersion.visibility = View.VISIBLE
                                tvMediatorSdkVersion.text = mediationInfo.sdkVersion
                            } else {
                                tvMediatorSdkVersion.visibility = View.GONE
                            }

                            val tvMediatorAdapterVersion =
                                this@IntegrationReportActivity.findViewById<TextView>(R.id.tvMediationAdapterVersion)

                            // For the X3M debugger the adapter version is always hidden. Other
                            // debuggers show it only when it is non-empty.
                            if (mediationInfo.debugger == MediatorDebugger.X3M) {
                                tvMediatorAdapterVersion.visibility = View.GONE
                            } else {
                                if (!mediationInfo.adapterVersion.isNullOrEmpty()) {
                                    tvMediatorAdapterVersion.visibility = View.VISIBLE
                                    tvMediatorAdapterVersion.text = mediationInfo.adapterVersion
                                } else {
                                    tvMediatorAdapterVersion.visibility = View.GONE
                                }
                            }
                        }
                    }

                    // The floating button is rebound on every tab click, so its icon, enabled
                    // state and target follow the selected mediation.
                    bindFloatingButton(mediationInfo)
                }
            }

            tabContainer.addView(tabButton)
        }

        // Clicking the first tab fills the list for the new data. An empty mediation list goes
        // straight to the error view.
        if (tabContainer.childCount > 0) {
            val firstTab = tabContainer.getChildAt(0) as Button

            firstTab.performClick()
        } else {
            showInitializationError()
        }
    }

    /**
     * The button stays visible when an adapter is missing as long as a debugger is set. In that
     * case it is only disabled.
     */
    private fun bindFloatingButton(mediationInfo: MediationInfoUI) {
        floatingButton.isEnabled = !mediationInfo.missingAdapter
        floatingButton.isAllCaps = false
        floatingButton.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.fab_text_color_new,
            ),
        )

        val networkIconDrawable = mediationInfo.icon?.let {
            ContextCompat.getDrawable(this, it.resourceName)
        }

        val buttonIconSize = resources.getDimensionPixelSize(R.dimen.fab_drawable_icon_size)

        // The bounds start at zero and the drawable is passed in the left slot, so the icon sits
        // beside the text at a fixed square size.
        val drawableToShow = networkIconDrawable?.let {
            DrawableCompat.wrap(it).mutate().apply {
                setBounds(0, 0, buttonIconSize, buttonIconSize)
            }
        }

        floatingButton.setCompoundDrawables(drawableToShow, null, null, null)
        floatingButton.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.fab_drawable_padding)
        // A null debugger hides the button, so this path never calls openDebuggerTool with a null
        // debugger. Each call replaces the previous click listener.
        if (mediationInfo.debugger == null) {
            floatingButton.visibility = View.GONE
        } else {
            floatingButton.visibility = View.VISIBLE
            floatingButton.setOnClickListener {
                openDebuggerTool(mediationInfo, this)
            }
        }
    }

    /**
     * X3M opens the in-app debugging suite. Every other debugger value calls its own
     * DeveloperSettingsHelper opener, and a null debugger throws.
     */
    private fun openDebuggerTool(info: MediationInfoUI, activity: Activity) {
        when (info.debugger) {
            MediatorDebugger.X3M -> DebuggingSuiteActivity.launch(activity)
            MediatorDebugger.LEVELPLAY -> DeveloperSettingsHelper.openLevelPlayTestSuite(activity)
            MediatorDebugger.ADMOB -> DeveloperSettingsHelper.openGoogleAdInspector(activity)
            MediatorDebugger.MAX -> DeveloperSettingsHelper.openMaxMediationDebugger(activity)
            MediatorDebugger.FAIRBID -> DeveloperSettingsHelper.openFairbidTestSuite(activity)
            null -> throw NoWhenBranchMatchedException()
        }
    }
}
