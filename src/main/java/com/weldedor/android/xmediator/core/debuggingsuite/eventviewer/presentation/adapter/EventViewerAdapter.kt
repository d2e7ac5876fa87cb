package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import kotlinx.coroutines.Job

/**
 * Backs the event list; each row gets the tick subscription so its relative time can refresh while
 * it is shown.
 */
internal class EventViewerAdapter(
    private val subscribeToTicks: (onTick: () -> Unit) -> Job,
    private val onEventClickListener: (ViewerEventUI) -> Unit,
) : BaseAdapter() {
    private val events = arrayListOf<ViewerEventUI>()

    override fun getCount(): Int = events.count()

    override fun getItem(position: Int): ViewerEventUI = events[position]

    override fun getItemId(position: Int): Long = events[position].hashCode().toLong()

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row only if it is a ViewerEventView; otherwise inflates one, whose
        // layout root must be a ViewerEventView or the cast throws.
        val view = convertView as? ViewerEventView
            ?: (LayoutInflater.from(parent.context).inflate(R.layout.com_weldedor_list_item_ad_event, parent, false) as ViewerEventView)
        view.showEvent(getItem(position), subscribeToTicks)
        // The item is read again at click time, so the click sees the list as it is then, not as
        // it was when bound.
        view.setOnClickListener { onEventClickListener(getItem(position)) }
        return view
    }

    /**
     * Updates the list of events displayed by the [EventViewerAdapter] and refreshes the UI.
     *
     * This method clears the current list of events and adds all events from the provided list,
     * then notifies the adapter to refresh the view.
     *
     * @param newEvents The new list of [ViewerEventUI] objects to be displayed.
     */
    fun updateData(newEvents: List<ViewerEventUI>) {
        // Items are copied into the adapter's own list, so later changes to newEvents reach the
        // rows only through another call.
        this.events.clear()
        this.events.addAll(newEvents)
        notifyDataSetChanged()
    }
}
