/*
 * Renders one row of the event viewer list and keeps its relative date fresh. Init inflates the
 * row and stores a holder of its child views in the tag. showEvent fills those views from a
 * ViewerEventUI and subscribes to a tick source whose callback reformats the date. The returned
 * Job is cancelled on rebind, detach or recycle, so each view has at most one live subscription.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Job

internal class ViewerEventView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * One formatter per view with a fixed pattern and Locale.US, used only for events a day old or
     * more; it takes the epoch-millisecond Long directly.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)

    /**
     * Source of the current time for every elapsed-time calculation.
     */
    private val timeProvider: TimeProvider = DependencyContainer.timeProviderCore

    /**
     * Holds the current tick subscription; cancelling it stops updates for an event this row no
     * longer shows.
     */
    private var tickSubscription: Job? = null

    /**
     * Reads back the holder stored during init; giving this view any other tag would make this
     * cast fail.
     */
    private val viewHolder: ViewerEventViewHolder
        get() = tag as ViewerEventViewHolder

    init {
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL

        // Attaches the row's children directly to this layout, so the holder can only be built
        // after this call.
        View.inflate(context, R.layout.com_weldedor_layout_list_item_viewer_event, this)

        setBackgroundResource(R.drawable.com_weldedor_drawable_background_event_rounded_white)

        tag = ViewerEventViewHolder(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        tickSubscription?.cancel()
    }

    fun onViewRecycled() {
        tickSubscription?.cancel()
    }

    @SuppressLint("SetTextI18n")
    fun showEvent(
        item: ViewerEventUI,
        subscribeToTicks: (onTick: () -> Unit) -> Job,
    ) {
        viewHolder.placementId.text = item.placementId
        viewHolder.placementId.maxLines = item.placementIdMaxLines
        // Set at once so the date is right before the first tick arrives.
        viewHolder.date.text = formatRelativeTime(item.timestamp, context)
        viewHolder.image.setImageDrawable(ContextCompat.getDrawable(context, item.drawableResId))
        viewHolder.statusChip.text = context.getString(item.nameResourceId)
        // Cancelling first makes a reused view drop the subscription for its previous item.
        tickSubscription?.cancel()
        // The callback captures this item, so each tick recomputes from this event's timestamp.
        tickSubscription = subscribeToTicks {
            viewHolder.date.text = formatRelativeTime(item.timestamp, context)
        }

        viewHolder.mediationName.text = item.mediationName
        viewHolder.mediationName.visibility = item.mediationNameVisibility
        viewHolder.adNetworkName.text = item.adNetworkName
        viewHolder.adNetworkName.visibility = item.adNetworkNameVisibility
        TextViewCompat.setTextAppearance(viewHolder.statusChip, item.style)
        viewHolder.statusChip.background = ContextCompat.getDrawable(context, item.chipBackground)
    }

    // Elapsed time is in milliseconds; older than a day falls back to an absolute date.
    fun formatRelativeTime(
        eventTimestamp: Long,
        context: Context,
    ): String {
        val elapsed = timeProvider.currentTimeMillis() - eventTimestamp

        // Branches are tested in order, so each range effectively starts where the previous one
        // ended: 10,001–59,999 ms gives seconds, 60,000–3,599,999 ms gives minutes and
        // 3,600,000–86,399,999 ms gives hours. For example, 125,000 ms gives 125000 / 1000 / 60 =
        // 2 minutes.
        return when (elapsed) {
            in Long.MIN_VALUE..10_000L -> {
                // Also catches negative elapsed time, when the timestamp is later than now.
                context.getString(R.string.com_weldedor_string_time_few_seconds_ago)
            }

            in 10L until 60_000L -> {
                val value = (elapsed / 1000).toInt()
                context.resources.getQuantityString(R.plurals.com_weldedor_string_time_plural_seconds_ago, value, value)
            }

            in 60L until 3_600_000L -> {
                val value = (elapsed / 1000 / 60).toInt()
                context.resources.getQuantityString(R.plurals.com_weldedor_string_time_plural_minutes_ago, value, value)
            }

            in 3_600L until 86_400_000L -> {
                val value = (elapsed / 1000 / 60 / 60).toInt()
                context.resources.getQuantityString(R.plurals.com_weldedor_string_time_plural_hours_ago, value, value)
            }

            else -> {
                dateFormat.format(eventTimestamp)
            }
        }
    }

    /**
     * Looks up the child views once so binding and ticks reuse them; every id here must exist in
     * the inflated layout.
     */
    internal class ViewerEventViewHolder(
        val root: ViewerEventView,
    ) {
        val placementId: TextView = root.findViewById(R.id.placementId)
        val date: TextView = root.findViewById(R.id.date)
        val image: ImageView = root.findViewById(R.id.image)
        val statusChip: TextView = root.findViewById(R.id.statusChip)
        val mediationName: TextView = root.findViewById(R.id.mediationName)
        val adNetworkName: TextView = root.findViewById(R.id.adNetwork)
    }
}
