/*
 * The activity reads a placement id and a colour flag from its intent extras, builds its view
 * model from DependencyContainer services, and fills a ListView through EventDetailAdapter. Two
 * coroutines on a main-thread scope collect from the view model. The first collects the event
 * list, which replaces the adapter's data. The second collects share info, which opens a share of
 * that info's text. The companion's launch writes the extras that onCreate reads, and onDestroy
 * cancels the scope before clearing the view model.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter.EventDetailHeaderView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter.ViewerEventDetailView
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.addShareButton
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The events of one placement: a header with its latest event, then its numbered history.
 */
internal class EventViewerDetailActivity : Activity() {

    /**
     * Both are set in onCreate and used again in onDestroy, which is why they are lateinit rather
     * than nullable.
     */
    private lateinit var viewModel: EventViewerDetailViewModel
    private lateinit var mainScope: CoroutineScope
    /**
     * Created together with the activity, so the ListView can be bound to it before any data
     * arrives.
     */
    private val adapter = EventDetailAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.com_weldedor_layout_activity_event_viewer_detail)
        actionBar?.hide()
        // The isLoomit extra picks the colour and falls back to the red one when the extra is
        // absent. The same colour tints both the status bar and the toolbar.
        val color = ContextCompat.getColor(
            this,
            if (intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)) R.color.com_weldedor_color_loomit_blue else R.color.com_weldedor_color_x3m_red,
        )
        window.statusBarColor = color
        // A scope of the activity's own on the main dispatcher, so collected updates touch views
        // on the UI thread, and all of them stop when onDestroy cancels the scope.
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        // A missing placement id becomes an empty string rather than null. The network mapping
        // service is wrapped in lazy, so it is taken from the container only when the mapper first
        // uses it.
        viewModel = EventViewerDetailViewModel(
            placementId = intent.getStringExtra(EXTRA_PLACEMENT_ID).orEmpty(),
            getPlacementDetails = GetPlacementDetails(DependencyContainer.eventViewerRepository),
            viewerEventMapper = ViewerEventMapper(lazy { DependencyContainer.networkMappingService }),
        )

        // The toolbar takes the chosen colour and closes the screen from its navigation action.
        // Share clicks go to the view model, and the result comes back through shareInfo.
        findViewById<LoomitToolbar>(R.id.toolbar).apply {
            setBackgroundColor(color)
            setNavigationAction { finish() }
            buttons { addShareButton { viewModel.onShareClicked() } }
        }
        findViewById<ListView>(R.id.eventsList).adapter = adapter

        mainScope.launch {
            // Each emitted state replaces the adapter's whole list rather than merging into it.
            viewModel.events.collect { adapter.updateData(it.detailEvents) }
        }
        mainScope.launch {
            // A null emission is skipped, so only non-null info opens a share, using the info's
            // toString text with "Event details" as the title argument.
            viewModel.shareInfo.collect { info -> info?.let { share("Event details", it.toString()) } }
        }
    }

    override fun onDestroy() {
        // Cancelling first stops both collectors, so nothing updates views or starts a share once
        // the view model is cleared.
        mainScope.cancel()
        viewModel.onCleared()
        super.onDestroy()
    }

    companion object {
        /**
         * These keys are written by launch and read by onCreate, so both sides have to use the
         * same strings.
         */
        private const val EXTRA_PLACEMENT_ID = "placementId"
        private const val EXTRA_IS_LOOMIT = "isLoomit"

        /**
         * Logs the placement id, then starts the activity from the given context with both extras
         * set.
         */
        fun launch(context: Context, placementId: String, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating EventViewerDetailActivity... placementId: $placementId" }
            val intent = Intent(context, EventViewerDetailActivity::class.java)
                .putExtra(EXTRA_PLACEMENT_ID, placementId)
                .putExtra(EXTRA_IS_LOOMIT, isLoomit)
            context.startActivity(intent)
        }
    }
}

/**
 * Headers and history entries, each in the view that shows it.
 */
private class EventDetailAdapter : BaseAdapter() {
    /**
     * Holds the rows currently shown. updateData replaces its contents as a whole.
     */
    private val items = arrayListOf<EventDetailUI>()

    fun updateData(newItems: List<EventDetailUI>) {
        items.clear()
        items.addAll(newItems)
        // Makes the ListView rebind its visible rows after the swap.
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): EventDetailUI = items[position]

    /**
     * The position serves as the id, so an id does not stay with an entry from one update to the
     * next.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Two view types, headers as 0 and history entries as 1, so the ListView passes getView only a
     * recycled view of the same kind.
     */
    override fun getViewTypeCount(): Int = 2

    /**
     * Any item that is not a header counts as type 1.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is EventDetailHeaderUI) 0 else 1

    /**
     * Reuses convertView when it is already the right view class and otherwise inflates the
     * matching layout, whose root has to be that class or the cast throws. The when is exhaustive
     * over the sealed EventDetailUI, so adding a third kind stops this from compiling.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        when (val item = items[position]) {
            is EventDetailHeaderUI -> (convertView as? EventDetailHeaderView ?: inflate(R.layout.com_weldedor_list_item_detail_header, parent) as EventDetailHeaderView)
                .apply { show(item) }

            is EventDetailHistoryUI -> (convertView as? ViewerEventDetailView ?: inflate(R.layout.com_weldedor_list_item_viewer_event_detail, parent) as ViewerEventDetailView)
                .apply { show(item) }
        }

    /**
     * Inflating against the parent with attachToRoot false applies the parent's layout params
     * without adding the row, because the ListView adds rows itself.
     */
    private fun inflate(layout: Int, parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(layout, parent, false)
}
