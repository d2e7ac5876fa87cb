/*
 * An Android screen that lists events and keeps its rows refreshing while the app is visible. The
 * view model's latest events flow is collected on the main thread and each emission replaces the
 * adapter's data. Rows hand the activity view actions, which are re-run on every tick of a 500 ms
 * ticker. The ticker starts when the app comes to the foreground and stops when it goes to the
 * background. Tapping a row opens a detail screen for that event's placement id, passing the same
 * colour flag.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AppVisibilityStatus
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.EventViewerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailActivity
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.tickerFlow
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class EventViewerActivity : Activity() {

    private lateinit var adapter: EventViewerAdapter

    private lateinit var viewModel: EventViewerViewModel
    private lateinit var appVisibilityState: AppVisibilityState
    private lateinit var mainScope: CoroutineScope
    /**
     * Kept apart from mainScope so that going to the background can cancel only the row tickers
     * while the event and visibility collectors keep running.
     */
    private lateinit var tickerScope: CoroutineScope
    /**
     * Null until the first Foreground status arrives, and replaced with a new ticker on each later
     * Foreground.
     */
    private var tickFlow: Flow<Unit>? = null

    private lateinit var binding: EventViewerActivityBinding

    private var isLoomit: Boolean = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Falls back to false when the intent carries no extra, which gives the red styling below.
        isLoomit = intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)
        setContentView(R.layout.com_weldedor_layout_activity_event_viewer)
        actionBar?.hide()

        // setupFields must run before bindViews and the collect below, because both use the
        // lateinit adapter and viewModel it assigns.
        setupFields()
        bindViews()
        mainScope.launch {
            viewModel.latestEvents.collect { events -> adapter.updateData(events) }
        }
    }

    override fun onDestroy() {
        viewModel.onCleared()
        mainScope.cancel()
        // Cancelling tickerScope stops every row coroutine that is still collecting the ticker.
        tickerScope.cancel()
        super.onDestroy()
    }

    private fun setupFields() {
        viewModel = EventViewerViewModel(
            getLatestEvents = GetLatestEvents(DependencyContainer.eventViewerRepository),
            eventMapper = ViewerEventMapper(lazy { DependencyContainer.networkMappingService })
        )
        // Each CoroutineScope built without a Job gets its own Job, so cancelling the children of
        // one scope leaves the other untouched.
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        tickerScope = CoroutineScope(CoroutineDispatchers().main)
        appVisibilityState = AppVisibilityState()
        // This collector lives in mainScope, so it is still running after a Background status and
        // can restart the ticker on the next Foreground.
        mainScope.launch {
            appVisibilityState.visibilityFlow.collect { onAppVisibilityChanged(it) }
        }
        // Runs the given view action on every tick of the current ticker flow.
        adapter = EventViewerAdapter({ viewAction ->
            tickerScope.launch { tickFlow?.collect { viewAction() } }
        }, ::openDetail)
    }

    private fun bindViews() {
        binding = EventViewerActivityBinding.bind(this)
        binding.toolbar.setNavigationAction(::close)
        if (isLoomit) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_loomit_blue)
            binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.com_weldedor_color_loomit_blue))
        } else {
            window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
            binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red))
        }
        binding.eventsList.adapter = adapter
        // Only views that are ViewerEventView are told they were recycled; the safe cast makes
        // this a no-op for other views.
        binding.eventsList.setRecyclerListener(::recycleView)
    }

    private fun onAppVisibilityChanged(status: AppVisibilityStatus) {
        when (status) {
            AppVisibilityStatus.Foreground -> {
                // notifyDataSetChanged makes the ListView rebind its visible rows after the ticker
                // is replaced.
                tickFlow = tickerFlow(500.milliseconds)
                adapter.notifyDataSetChanged()
            }
            // cancelChildren stops only the running tick collectors, and tickerScope stays active
            // so later launches still work.
            AppVisibilityStatus.Background -> tickerScope.coroutineContext.cancelChildren()
        }
    }

    private fun openDetail(event: ViewerEventUI) =
        EventViewerDetailActivity.launch(this, event.placementId, isLoomit)

    private fun close() =
        finish()

    private fun recycleView(view: View) =
        (view as? ViewerEventView)?.onViewRecycled()

    /**
     * The private constructor leaves bind as the only way to build this, and bind must run after
     * setContentView so the ids resolve.
     */
    class EventViewerActivityBinding private constructor(
        val toolbar: LoomitToolbar,
        val eventsList: ListView,
    ) {
        companion object {
            fun bind(activity: EventViewerActivity) =
                EventViewerActivityBinding(
                    toolbar = activity.findViewById(R.id.toolbar),
                    eventsList = activity.findViewById(R.id.eventsList)
                )
        }
    }

    companion object {
        const val EXTRA_IS_LOOMIT = "isLoomit"

        fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(category = Category.debuggingSuite) {
                "Creating EventViewerActivity... isLoomit: $isLoomit"
            }
            val intent = Intent(context, EventViewerActivity::class.java).apply {
                putExtra(EXTRA_IS_LOOMIT, isLoomit)
            }
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
