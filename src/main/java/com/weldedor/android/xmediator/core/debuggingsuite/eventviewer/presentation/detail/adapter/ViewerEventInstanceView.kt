/*
 * Renders one event instance as a horizontal row with a network image, a combined mediation and
 * ad-network label, a formatted eCPM and a colored status chip. The init block inflates the row
 * layout into this LinearLayout. After that, show fills the child views and can be called again to
 * rebind the same row to a different instance.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventInstanceUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

internal class ViewerEventInstanceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Inflating with this view as the root attaches the layout's children directly here, which
        // the findViewById lookups in show rely on.
        inflate(context, R.layout.com_weldedor_layout_viewer_event_instance_view, this)
        setPadding(0, 4.toPx(), 0, 4.toPx())
    }

    fun show(instance: ViewerEventInstanceUI) {
        // The label is the mediation name alone when adNetworkName is empty; for example, "A" with
        // "B" becomes "A - B".
        val networkName = buildString {
            append(instance.mediationName)
            if (instance.adNetworkName.isNotEmpty()) {
                append(" - ").append(instance.adNetworkName)
            }
        }
        findViewById<RemoteImageView>(R.id.networkImage).setNetworkImageUrlByName(instance.imageName)
        findViewById<TextView>(R.id.networkName).text = networkName
        findViewById<TextView>(R.id.ecpm).text = context.getString(R.string.com_weldedor_string_ecpm, instance.ecpm)
        findViewById<TextView>(R.id.statusChip).text = instance.statusText
        // statusColor is used as a color resource id and resolved against this view's context.
        findViewById<TextView>(R.id.statusChip).setTextColor(
            ContextCompat.getColor(context, instance.statusColor),
        )
    }
}
