/*
 * Shows one row per A/B test. A tap on a row expands or collapses it, and an expanded row lists
 * the test's groups with percentages, mediator icons and a highlight on the selected group.
 * Expansion is kept in the mutable expanded flag of each ABTestUI item. The holder flips that
 * flag, then calls the adapter's notifyItemChanged callback so the row is rebound from it. Group
 * taps are only forwarded to onGroupClickListener with the test id and group. New data has to come
 * back through updateData.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.util.Locale

internal class ABTestAdapter : RecyclerView.Adapter<ABTestAdapter.ABTestViewHolder>() {
    /**
     * The adapter's own list, whose contents updateData replaces wholesale.
     */
    private val items = arrayListOf<ABTestUI>()
    /**
     * Read at bind time, so changing it affects only rows bound afterwards.
     */
    var onGroupClickListener: ((Int, ABGroupUI) -> Unit)? = null // Callback for group clicks

    fun updateData(updatedABTests: List<ABTestUI>) {
        XMediatorLogger.debug(Category.debuggingSuite) { "ABTestAdapter - updateData: ${updatedABTests.size}" }
        items.clear()
        items.addAll(updatedABTests)
        // The new list is not diffed against the old one, so every visible row is rebound.
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: ABTestViewHolder, position: Int) {
        // The lambda captures this bind's position, so a row tap rebinds that row after its
        // expanded flag changes.
        holder.bind(items[position], { notifyItemChanged(position) }, onGroupClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ABTestViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.com_weldedor_ab_test_item, parent, false)
        return ABTestViewHolder(itemView)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Views are looked up once per holder and reused across binds, while group views are rebuilt
     * on every bind.
     */
    class ABTestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.testTitle)
        private val detailsLayout: HorizontalScrollView =
            itemView.findViewById(R.id.detailsLayout)
        private val separator = itemView.findViewById<View>(R.id.separator)
        private val groupsLayout: LinearLayout = itemView.findViewById(R.id.groups)
        private val arrowDown: ImageView = itemView.findViewById(R.id.arrowDown)
        private val userGroupView: TextView = itemView.findViewById(R.id.userGroup)
        private val forcedPillView: TextView = itemView.findViewById(R.id.forcedPill)

        /**
         * Every visibility is set explicitly here because a recycled holder still shows the
         * previous item's state.
         */
        fun bind(
            abTest: ABTestUI,
            onClickCallback: () -> Unit,
            onGroupClickCallback: ((Int, ABGroupUI) -> Unit)?
        ) {
            titleView.text = abTest.name

            userGroupView.text =
                "Your original group is ${abTest.defaultUserGroup.uppercase(Locale.ROOT)}"
            userGroupView.visibility = if (abTest.expanded) View.VISIBLE else View.GONE
            detailsLayout.visibility = if (abTest.expanded) View.VISIBLE else View.GONE
            separator.visibility = if (abTest.expanded) View.VISIBLE else View.GONE
            // The arrow turns 90 degrees when expanded and sits at 0 when collapsed.
            arrowDown.rotation = if (abTest.expanded) 90f else 0f
            // The row's forced pill depends only on whether any group is forced, not on expansion.
            forcedPillView.visibility = if(!abTest.hasForcedGroup()) View.GONE else View.VISIBLE
            // Clear previously added group views
            groupsLayout.removeAllViews()

            // Dynamically add groups to the layout
            abTest.groups.forEach { group ->
                bindGroup(group, abTest.userGroup, onGroupClickCallback, abTest.id, abTest.hasForcedGroup())
            }

            // Handle the click event for the entire item
            itemView.setOnClickListener {
                onItemClick(abTest, this, onClickCallback, it)
            }
        }

        /**
         * Inflated with attachToRoot false and added to groupsLayout explicitly further down.
         */
        private fun bindGroup(
            abGroup: ABGroupUI,
            userGroup: String,
            onGroupClickCallback: ((Int, ABGroupUI) -> Unit)?,
            abTestId: Int,
            hasForcedGroup: Boolean
        ) {
            // Inflate the group view and add it to the groupsLayout
            val groupView = LayoutInflater.from(itemView.context)
                .inflate(R.layout.com_weldedor_ab_test_group, groupsLayout, false)

            val groupContainer: LinearLayout = groupView.findViewById(R.id.abTestGroupContainer)
            val groupTitle: TextView = groupView.findViewById(R.id.groupTitle)
            val groupLetter: TextView = groupView.findViewById(R.id.groupLetter)
            val variationPercentage: TextView = groupView.findViewById(R.id.variationPercentage)
            val forcedPill: TextView = groupView.findViewById(R.id.forcedPill)
            val mediatorIconsContainer: LinearLayout =
                groupView.findViewById(R.id.mediatorIconsContainer)

            // INVISIBLE rather than GONE keeps the pill's space reserved in every group view.
            forcedPill.visibility = if(abGroup.isForced) View.VISIBLE else View.INVISIBLE

            // Only the name "a", in any case, counts as control. For example "A" lowercases to "a"
            // and gives Control Group, while "b" or "c" gives Variant Group.
            groupTitle.text = when (abGroup.name.lowercase()) {
                "a" -> "Control Group"
                else -> "Variant Group"
            }
            groupLetter.text = abGroup.name.uppercase() // Display A, B, C, etc.
            // For example, a percent of 50 is shown as "50%".
            variationPercentage.text = "${abGroup.percent}%"

            // Highlight the selected group
            groupContainer.setBackgroundResource(
                if ((hasForcedGroup && abGroup.isForced) || (!hasForcedGroup && abGroup.name.equals(userGroup, ignoreCase = true))) R.drawable.com_weldedor_drawable_ab_test_group_selected_background
                else R.drawable.com_weldedor_drawable_ab_test_group_background
            )

            // Dynamically add mediator icons to the horizontal layout
            mediatorIconsContainer.removeAllViews() // Clear previous icons
            // Each icon is a fixed 28dp square. At density 2.0 that is 28 * 2.0 = 56 pixels per
            // side, and toInt drops any fraction.
            abGroup.mediatorsImages.forEach { icon ->
                val iconView = ImageView(itemView.context).apply {
                    setImageResource(icon.resourceName)
                    layoutParams = LinearLayout.LayoutParams(
                        (28 * itemView.context.resources.displayMetrics.density).toInt(),  // Fixed width (28dp)
                        (28 * itemView.context.resources.displayMetrics.density).toInt()   // Fixed height (28dp)
                    ).apply {
                        // These margins are passed as pixels and are not multiplied by density
                        // like the size above.
                        setMargins(4, 0, 4, 0) // Add some margin between the icons if necessary
                    }
                }
                mediatorIconsContainer.addView(iconView)
            }

            // Add the group view to the parent layout
            groupsLayout.addView(groupView)

            // Handle click on the group
            groupView.setOnClickListener {
                onGroupClick(onGroupClickCallback, abTestId, abGroup, groupView)
            }
        }

        /**
         * Only the flag changes here; the views update when onItemClick's callback rebinds the
         * row.
         */
        private fun expand(ui: ABTestUI) {
            XMediatorLogger.info(Category.debuggingSuite) { "Expanding view for ABTest: ${ui.name}" }
            ui.expanded = true
        }

        private fun collapse(ui: ABTestUI) {
            XMediatorLogger.info(Category.debuggingSuite) { "Collapsing view for ABTest: ${ui.name}" }
            ui.expanded = false
        }

        companion object {
            private fun onItemClick(
                ui: ABTestUI,
                holder: ABTestViewHolder,
                function: () -> Unit,
                item: View
            ) {
                // The toggle has to come before the callback so the rebind reads the new flag. In
                // the other order the row would redraw its old state.
                if (ui.expanded) holder.collapse(ui) else holder.expand(ui)
                function.invoke()
            }

            private fun onGroupClick(
                onGroupClickCallback: ((Int, ABGroupUI) -> Unit)?,
                abTestId: Int,
                abGroup: ABGroupUI,
                v: View
            ) {
                // With a null callback the click is only logged.
                XMediatorLogger.debug(Category.debuggingSuite) { "Group clicked: ${abGroup.name}" }
                // Call the provided callback with abTestId and abGroup
                onGroupClickCallback?.invoke(abTestId, abGroup)
            }
        }

    }
}
