/*
 * Shows one history row of an event detail and the per-instance rows under it. The holder of child
 * views is kept in the view's tag. Each call to show resets visibility, padding and instance
 * children from an EventDetailHistoryUI, so a reused view carries nothing over from an earlier
 * bind.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHistoryUI
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

internal class ViewerEventDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Pixel sizes are computed once at construction by toPx and reused on every bind.
     */
    private val horizontalPadding = 24.toPx()
    private val bottomPadding = 16.toPx()

    /**
     * Same tag contract as the header view: tag must stay the holder, or the cast fails.
     */
    private val viewHolder get() = tag as ViewerEventViewDetailHolder

    init {
        orientation = VERTICAL
        inflate(context, R.layout.com_weldedor_layout_list_item_viewer_event_detail, this)
        tag = ViewerEventViewDetailHolder(this)
    }

    fun show(event: EventDetailHistoryUI) {
        viewHolder.apply {
            container.background = ContextCompat.getDrawable(context, event.backgroundResId)
            eventNumber.text = event.eventNumber.toString()
            bottomDivider.visibility = event.bottomDividerVisibility
            eventName.text = event.eventName
            topDivider.visibility = event.topDividerVisibility
            // Both branches set the padding in full, so a rebound view never keeps a previous
            // row's padding. Only the row without a dashed line, the last one in a placement, gets
            // bottom padding.
            if (event.showDashedLine) {
                dashedLine.visibility = VISIBLE
                container.setPadding(
                    horizontalPadding,
                    0,
                    horizontalPadding,
                    0
                )
            } else {
                dashedLine.visibility = GONE
                container.setPadding(
                    horizontalPadding,
                    0,
                    horizontalPadding,
                    bottomPadding
                )
            }

            val instancesDetail = event.instancesDetail

            // Clearing first matters because show can run again on the same view; without it,
            // instance rows would pile up across binds.
            instancesContainer.removeAllViews()
            if (instancesDetail.isEmpty()) {
                instancesContainer.visibility = GONE
            } else {
                instancesContainer.visibility = VISIBLE
                instancesDetail.forEach {
                    // A fresh ViewerEventInstanceView is built per instance on every bind; none
                    // are recycled.
                    val viewerEventInstanceView = ViewerEventInstanceView(context)
                    viewerEventInstanceView.show(it)
                    instancesContainer.addView(viewerEventInstanceView)
                }
            }
        }
    }

    /**
     * Looks up each child once by id. The container field is the inner view with id container, not
     * this view itself.
     */
    private class ViewerEventViewDetailHolder(val root: ViewerEventDetailView) {
        val container: View = root.findViewById(R.id.container)
        val topDivider: View = root.findViewById(R.id.topDivider)
        val eventNumber: TextView = root.findViewById(R.id.eventNumber)
        val eventName: TextView = root.findViewById(R.id.eventName)
        val dashedLine: View = root.findViewById(R.id.dashedLine)
        val bottomDivider: View = root.findViewById(R.id.bottomDivider)
        val instancesContainer: LinearLayout = root.findViewById(R.id.instancesContainer)
    }
}
