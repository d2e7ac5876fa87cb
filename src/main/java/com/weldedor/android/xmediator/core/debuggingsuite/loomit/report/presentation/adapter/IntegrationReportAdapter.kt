/*
 * Shows one row per network in a list: for each, its name, a logo loaded from a URL, and either
 * its adapter and SDK versions with a check icon or a missing-adapter message with an error icon.
 * updateData swaps in a whole new list and redraws every row. onCreateViewHolder inflates a row
 * and its ViewHolder caches the child views once. onBindViewHolder then fills those cached views
 * from the item at the given position.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.NetworkInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrl

internal class IntegrationReportAdapter : RecyclerView.Adapter<IntegrationReportAdapter.ViewHolder>() {

    /**
     * Own copy of the rows; it changes only in updateData.
     */
    private val items = ArrayList<NetworkInfoUI>()

    override fun getItemCount(): Int = items.size

    /**
     * The id comes from the item's hashCode, so two equal items get the same id.
     */
    override fun getItemId(position: Int): Long = items[position].hashCode().toLong()

    /**
     * The whole list is replaced, so one full redraw is used instead of per-item change events.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateData(updatedAdapters: List<NetworkInfoUI>) {
        XMediatorLogger.info(Category.debuggingSuite) { "IntegrationReportAdapter - updateData: ${updatedAdapters.size}" }
        // Clearing and then copying in the elements means later changes to the caller's list don't
        // reach the adapter.
        items.clear()
        items.addAll(updatedAdapters)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name

        // Rows are recycled, so both branches set the visibility of every view they touch.
        // Otherwise a row that last showed a missing adapter would keep its hidden version fields.
        if (item.missingAdapter) {
            holder.adapterVersion.visibility = View.GONE
            holder.sdkVersion.visibility = View.GONE
            holder.missingAdapter.visibility = View.VISIBLE
            holder.missingAdapter.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.missing_adapter_text_color
                )
            )
            holder.statusIcon.setImageDrawable(
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.com_weldedor_drawable_error_24)
            )
            holder.statusIcon.isVisible = true
        } else {
            holder.missingAdapter.visibility = View.GONE
            holder.adapterVersion.visibility = View.VISIBLE
            holder.adapterVersion.text = item.adapterVersion
            val sdkVersion = item.sdkVersion
            // Both null and "" hide the SDK line. The text is also cleared so a recycled row keeps
            // no old version.
            if (sdkVersion.isNullOrEmpty()) {
                holder.sdkVersion.visibility = View.GONE
                holder.sdkVersion.text = ""
            } else {
                holder.sdkVersion.visibility = View.VISIBLE
                holder.sdkVersion.text = item.sdkVersion
            }
            holder.statusIcon.setImageDrawable(
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.com_weldedor_drawable_checked_24)
            )
            holder.statusIcon.isVisible = true
        }

        // The logo is set in both cases, so a recycled row always gets the current item's image.
        holder.image.setNetworkImageUrl(item.imageUrl)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.com_weldedor_integration_report_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up each child view once per inflated row, so binding doesn't search the view tree
     * again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: RemoteImageView = view.findViewById(R.id.image)
        val name: TextView = view.findViewById(R.id.tvNetworkName)
        val sdkVersion: TextView = view.findViewById(R.id.tvSdkVersion)
        val adapterVersion: TextView = view.findViewById(R.id.tvAdapterVersion)
        val missingAdapter: TextView = view.findViewById(R.id.tvMissingAdapter)
        val statusIcon: ImageView = view.findViewById(R.id.statusIcon)
    }
}
