/*
 * Debugging screen that shows one button per available testing tool and opens the chosen tool when
 * its button is tapped. onCreate wires the chain by hand: GetAvailableTools wraps the container's
 * service, the view model runs it once, and a coroutine scope collects the view model's StateFlow
 * into the button container. onDestroy cancels that scope, which is what ends the collection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class TestingToolsActivity : Activity() {

    companion object {
        /**
         * Entry point for other screens, which logs the creation under the debugging suite
         * category and then starts this activity with an explicit intent.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { creationMessage() }
            val intent = Intent(context, TestingToolsActivity::class.java)
            context.startActivity(intent)
        }

        private fun creationMessage() = "Creating TestingToolsActivity..."
    }

    private lateinit var viewModel: TestingToolsViewModel
    private lateinit var mainScope: CoroutineScope
    private lateinit var binding: TestingToolsActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        setContentView(R.layout.com_weldedor_layout_activity_testing_tools)
        actionBar?.hide()
        val getAvailableTools = GetAvailableTools(DependencyContainer.testingToolsService)
        viewModel = TestingToolsViewModel(getAvailableTools)
        mainScope = CoroutineScope(CoroutineDispatchers().main)

        // initBinding must run after setContentView, because findViewById needs the inflated
        // layout, and before the collector below touches binding.
        initBinding()
        mainScope.launch {
            // A StateFlow collect never completes, so this coroutine lives until mainScope is
            // cancelled, and the container is emptied on each emission so a new list replaces the
            // old buttons instead of adding to them.
            viewModel.testingTools.collect { tools ->
                binding.toolsContainer.removeAllViews()
                tools.forEach {
                    // Passing the theme wrapper with defStyleAttr 0 makes the
                    // DebuggingSuiteTheme_Button style set the button's look.
                    val button = Button(
                        ContextThemeWrapper(
                            this@TestingToolsActivity,
                            R.style.DebuggingSuiteTheme_Button
                        ),
                        null,
                        0
                    ).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            bottomMargin = 16.toPx()
                        }
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        isAllCaps = true
                        setText(it.displayNameResource)
                        // The listener captures the current tool from forEach and passes this
                        // activity to its open call.
                        setOnClickListener { _ ->
                            it.open(this@TestingToolsActivity)
                        }
                    }

                    binding.toolsContainer.addView(button)
                }
            }
        }
    }

    override fun onDestroy() {
        viewModel.onCleared()
        // Cancelling stops the endless collector, which would otherwise keep referencing this
        // destroyed activity.
        mainScope.cancel()

        super.onDestroy()
    }

    private fun initBinding() {
        binding = TestingToolsActivityBinding.bind(this)
        binding.toolbar.setNavigationAction { finish() }
    }

    private class TestingToolsActivityBinding private constructor(
        val toolbar: LoomitToolbar,
        val toolsContainer: LinearLayout
    ) {
        companion object {
            /**
             * findViewById results go into non-null properties, so a layout missing either id
             * fails with a NullPointerException here.
             */
            fun bind(activity: TestingToolsActivity): TestingToolsActivityBinding {
                return with(activity) {
                    TestingToolsActivityBinding(
                        toolbar = findViewById(R.id.toolbar),
                        toolsContainer = findViewById(R.id.toolsContainer)
                    )
                }
            }
        }
    }
}
