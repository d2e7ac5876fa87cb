/*
 * Lists every partner's CMP vendor, sorted by name, with its vendor id or an unsupported label.
 * Once the container is initialized, it collects the consent status flow from a newly built
 * consent service. All five groups of a successful result are merged into one list and passed to a
 * RecyclerView adapter, which replaces its whole data each time. The scope is cancelled in
 * onDestroy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworkConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The partners' CMP vendors: vendor id (or unsupported) and name.
 */
internal class CmpVendorsActivity : Activity() {

    private lateinit var mainScope: CoroutineScope
    /**
     * Built with the activity, before onCreate, since it needs no context; the RecyclerView
     * receives it in onCreate.
     */
    private val adapter = VendorsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.com_weldedor_layout_activity_cmp_vendors)
        actionBar?.hide()
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        findViewById<LoomitToolbar>(R.id.toolbar).setNavigationAction { finish() }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CmpVendorsActivity)
            adapter = this@CmpVendorsActivity.adapter
        }
        // Before initialization the list stays empty and no consent service is built.
        if (!DependencyContainer.isInitialized()) return
        mainScope.launch {
            networksConsentService().getNetworksStatus().collect { networksConsent ->
                val success = networksConsent as? NetworksConsent.Success ?: return@collect
                // The five groups are concatenated and then sorted by name: groups [B], [A], [],
                // [], [C] show A, B, C.
                adapter.updateData(
                    (success.tcfAllowedNetworks + success.tcfNotAllowedNetworks + success.acAllowedNetworks +
                        success.acNotAllowedNetworks + success.undefined).sortedBy { it.name },
                )
            }
        }
    }

    override fun onDestroy() {
        mainScope.cancel()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating CmpVendorsActivity..." }
            context.startActivity(Intent(context, CmpVendorsActivity::class.java))
        }
    }
}

private class VendorsAdapter : RecyclerView.Adapter<VendorsAdapter.ViewHolder>() {
    private val vendors = ArrayList<NetworkConsent>()

    /**
     * Replaces the whole list and redraws every row; no item diffing is done.
     */
    fun updateData(newVendors: List<NetworkConsent>) {
        vendors.clear()
        vendors.addAll(newVendors)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = vendors.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.com_weldedor_list_item_cmp_vendor, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val vendor = vendors[position]
        // A null vendor id, which means the network has no vendor in the lists, shows the
        // unsupported string instead of a number.
        holder.vendorId.text = vendor.vendorId?.toString() ?: holder.itemView.context.getString(R.string.com_weldedor_string_unsupported)
        holder.name.text = vendor.name
    }

    /**
     * Looks up both text views once per created row, so binding only sets their text.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val vendorId: TextView = view.findViewById(R.id.vendorId)
        val name: TextView = view.findViewById(R.id.name)
    }
}
