/*
 * Shows a portrait screen listing A/B tests and lets the user force or reset a group in each test.
 * onCreate calls setupViews to build the coroutine scope, the view model and the list adapter. It
 * then collects viewModel.abTests on the main dispatcher, feeding each list to the adapter,
 * switching the subtitle and hiding the spinner. Tapping a group opens a confirmation dialog from
 * ABTestDialogHelper, and confirming runs the matching view model call in the same scope.
 * onDestroy cancels that scope before clearing the view model.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ForceABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.GetABTests
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.adapter.ABTestAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ABTestActivity : Activity() {

    /**
     * Set in setupViews to ABTestViewModel when DependencyContainer is initialized, otherwise to
     * ABTestNotInitialized; the rest of the class uses it only through ABTestContract.
     */
    private lateinit var viewModel: ABTestContract
    /**
     * Created in setupViews on the main dispatcher; the list collection and every force or reset
     * call run here, and onDestroy cancels it.
     */
    private lateinit var mainScope: CoroutineScope
    private lateinit var adapter: ABTestAdapter
    private lateinit var loadingSpinner: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_loomit_blue)

        setContentView(R.layout.com_weldedor_layout_activity_ab_test)
        actionBar?.hide()
        // Must run before the launch below, because mainScope, viewModel and adapter are lateinit
        // and are assigned only there; reading them earlier throws
        // UninitializedPropertyAccessException.
        setupViews()

        findViewById<LoomitToolbar>(R.id.toolbar).setNavigationAction { finishActivity() }

        mainScope.launch {
            // Each emission replaces the adapter's data; an empty list shows the default subtitle,
            // and a non-empty one shows the success subtitle.
            viewModel.abTests.collect { abTests ->
                adapter.updateData(abTests)
                if (abTests.isEmpty()) {
                    findViewById<View>(R.id.subtitleDefault).visibility = View.VISIBLE
                    findViewById<View>(R.id.subtitleSuccess).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.subtitleDefault).visibility = View.GONE
                    findViewById<View>(R.id.subtitleSuccess).visibility = View.VISIBLE
                }
                // The spinner made visible in setupViews stays up until the first emission, and
                // nothing here shows it again.
                loadingSpinner.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        // Cancelling first stops the collection and any pending force or reset coroutine before
        // the view model is cleared.
        mainScope.cancel()
        viewModel.onCleared()
        super.onDestroy()
    }

    private fun setupViews() {
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        viewModel = if (DependencyContainer.isInitialized()) {
            ABTestViewModel(
                getInitializationStatus = GetInitializationStatus(
                    DependencyContainer.debuggingSuiteRepository
                ),
                getABTestsAction = GetABTests(DependencyContainer.abTestService),
                forceABTestGroupAction = ForceABTestGroup(DependencyContainer.abTestService),
                resetABTestGroupAction = ResetABTestGroup(DependencyContainer.abTestService)
            )
        } else {
            ABTestNotInitialized()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter = ABTestAdapter().apply {
            // The adapter passes the tapped row's index with its group, and that index is what
            // later selects the test in the view model.
            onGroupClickListener = { index: Int, group: ABGroupUI ->
                onGroupClicked(index, group)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        loadingSpinner = findViewById(R.id.loadingSpinner)
        loadingSpinner.visibility = View.VISIBLE
    }

    private fun finishActivity() {
        finish()
    }

    private fun onGroupClicked(index: Int, abGroup: ABGroupUI) {
        showConfirmationDialog(index, abGroup)
    }

    private fun showConfirmationDialog(index: Int, abGroup: ABGroupUI) {
        // A group that is already forced offers a reset; any other group offers to be forced.
        if (abGroup.isForced) {
            ABTestDialogHelper.showResetGroupDialog(this) { confirmResetGroup(index) }
        } else {
            ABTestDialogHelper.showForceGroupDialog(this) {
                confirmForceGroup(index, abGroup)
            }
        }
    }

    private fun confirmResetGroup(index: Int) {
        // Reached only from the dialog's confirm button; because it launches in mainScope, the
        // call is dropped if the activity is destroyed first.
        mainScope.launch {
            viewModel.resetABTest(index)
        }
    }

    private fun confirmForceGroup(index: Int, abGroup: ABGroupUI) {
        mainScope.launch {
            // Only the group's name goes to the view model, together with the test index.
            viewModel.forceGroup(index, abGroup.name)
        }
    }

    companion object {
        /**
         * The intent carries no extras, so the activity builds its own view model and loads its
         * data when created.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating ABTestActivity..." }
            val intent = Intent(context, ABTestActivity::class.java)
            context.startActivity(intent)
        }
    }
}
