/*
 * Shows the header card of an event detail. On construction it inflates a horizontal row and
 * stores a holder of its child views in the view's tag. Each call to show fills those children
 * from an EventDetailHeaderUI. The timestamp is shown relative to the injected time provider's
 * current time, and after a day it switches to an absolute date.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHeaderUI
import java.text.SimpleDateFormat
import java.util.Locale

internal class EventDetailHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * One formatter per view, in US locale and the device's default time zone, used only for
     * timestamps a day or more old.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)

    @Suppress("MemberVisibilityCanBePrivate")
    val timeProvider: TimeProvider = DependencyContainer.timeProviderCore

    /**
     * Reads the holder back from tag, so tag must keep the holder set in init; any other tag value
     * makes this cast throw.
     */
    private val viewHolder get() = tag as EventDetailHeaderViewHolder

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        inflate(context, R.layout.com_weldedor_layout_list_item_detail_header_view, this)
        setBackgroundResource(R.drawable.com_weldedor_drawable_background_event_rounded_white_top)
        // The holder is created after inflate because its constructor looks up the inflated
        // children by id.
        tag = EventDetailHeaderViewHolder(this)
    }

    fun show(header: EventDetailHeaderUI) {
        viewHolder.apply {
            placementId.text = header.placementId
            date.text = header.timestamp.let {
                with(context) secondScope@{
                    // The age is measured against timeProvider, not the system clock directly, so
                    // whatever provider DependencyContainer supplies decides "now".
                    val differenceMillis = timeProvider.currentTimeMillis() - it
                    // Branches are checked in order, so exactly 10,000 ms hits the first band. A
                    // negative age, meaning a timestamp ahead of now, also falls into "few seconds
                    // ago".
                    when (differenceMillis) {
                        in Long.MIN_VALUE..10 * 1000 ->
                            getString(R.string.com_weldedor_string_time_few_seconds_ago)

                        in 10 * 1000 until 60 * 1000 -> {
                            // Integer division truncates: 45,500 ms gives 45, which is also the
                            // quantity used to pick the plural form.
                            val seconds = (differenceMillis / 1000).toInt()
                            @Suppress("SameParameterValue")
                            resources.getQuantityString(
                                R.plurals.com_weldedor_string_time_plural_seconds_ago,
                                seconds,
                                seconds
                            )
                        }

                        in 60 * 1000 until 60 * 60 * 1000 -> {
                            // 150,000 ms gives 150,000 / 1000 / 60 = 2 minutes, truncated toward
                            // zero.
                            val minutes = (differenceMillis / 1000 / 60).toInt()
                            resources.getQuantityString(
                                R.plurals.com_weldedor_string_time_plural_minutes_ago,
                                minutes,
                                minutes
                            )
                        }

                        in 60 * 60 * 1000 until 24 * 60 * 60 * 1000 -> {
                            // 5,400,000 ms gives 1 hour, because truncation drops the extra half
                            // hour.
                            val hours = (differenceMillis / 1000 / 60 / 60).toInt()
                            resources.getQuantityString(
                                R.plurals.com_weldedor_string_time_plural_hours_ago,
                                hours,
                                hours
                            )
                        }

                        else ->
                            dateFormat.format(it)
                    }
                }
            }

            image.setImageDrawable(ContextCompat.getDrawable(context, header.iconResId))
            mediationName.text = header.mediationName
            mediationName.visibility = header.mediationNameVisibility
            adNetworkName.text = header.adNetworkName
            adNetworkName.visibility = header.adNetworkNameVisibility
            TextViewCompat.setTextAppearance(statusChip, header.chipTextStyle)
            statusChip.text = context.getString(header.chipText)
            statusChip.background = ContextCompat.getDrawable(context, header.chipBackground)
        }

    }

    /**
     * Caches the child lookups once per view so show does not search the hierarchy on every bind.
     */
    private class EventDetailHeaderViewHolder(val root: EventDetailHeaderView) {
        val placementId: TextView = root.findViewById(R.id.placementId)
        val date: TextView = root.findViewById(R.id.date)
        val image: ImageView = root.findViewById(R.id.image)
        val statusChip: TextView = root.findViewById(R.id.statusChip)
        val mediationName: TextView = root.findViewById(R.id.mediationName)
        val adNetworkName: TextView = root.findViewById(R.id.adNetwork)
    }
}
