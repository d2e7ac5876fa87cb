/*
 * Shows the stored privacy values, the consent status of each partner's vendor, and buttons that
 * copy the TC and AC strings. The vendors button is wired before the initialization check, so it
 * works either way. Everything else reads the dependency container and is set up only once the
 * container is initialized. Values from the consent manager are filled at once, the consent
 * repository's flags are filled by one coroutine, and the networks' consent is collected in
 * another and redrawn on every emission.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworkConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The stored consent values, the consent each partner's vendor has, and copies of the TC and AC
 * strings. Before initialization the values stay empty.
 */
internal class PrivacySettingsActivity : Activity() {

    private lateinit var mainScope: CoroutineScope

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.com_weldedor_layout_activity_privacy_settings)
        actionBar?.hide()
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        findViewById<LoomitToolbar>(R.id.toolbar).setNavigationAction { finish() }
        findViewById<View>(R.id.vendorsListButton).setOnClickListener { CmpVendorsActivity.launch(this) }
        if (!DependencyContainer.isInitialized()) return

        val consentProvider = DependencyContainer.consentManager
        // Missing strings show NO_DATA, while gdprApplies is shown through toString whatever value
        // it holds.
        findViewById<TextView>(R.id.x3m_gdpr_applies).text = consentProvider.getGdprApplies().toString()
        findViewById<TextView>(R.id.x3m_tcstring).text = consentProvider.getTcString() ?: NO_DATA
        findViewById<TextView>(R.id.x3m_additional_consent).text = consentProvider.getAddtlConsent() ?: NO_DATA
        findViewById<TextView>(R.id.x3m_us_privacy).text = consentProvider.getUsPrivacyString() ?: NO_DATA
        // The copy buttons read the strings again when tapped instead of reusing the values shown,
        // so they copy what is stored at that moment.
        findViewById<View>(R.id.button_copy_tcstring).setOnClickListener {
            copy(consentProvider.getTcString(), R.string.com_weldedor_string_iab_tcstring_copied)
        }
        findViewById<View>(R.id.button_copy_ac_string).setOnClickListener {
            copy(consentProvider.getAddtlConsent(), R.string.com_weldedor_string_iab_addtl_copied)
        }

        // fetch suspends, so the three flags are filled once it returns; any null flag shows
        // NO_DATA.
        mainScope.launch {
            val consentInformation = DependencyContainer.consentRepository.fetch()
            findViewById<TextView>(R.id.x3m_has_user_consent_flag).text = consentInformation.hasUserConsent?.toString() ?: NO_DATA
            findViewById<TextView>(R.id.x3m_child_directed_flag).text = consentInformation.isChildDirected?.toString() ?: NO_DATA
            findViewById<TextView>(R.id.x3m_us_privacy_flag).text = consentInformation.doNotSell?.toString() ?: NO_DATA
        }
        // Kept apart from the fetch so neither waits on the other; collect keeps running until the
        // flow ends or the scope is cancelled.
        mainScope.launch {
            networksConsentService().getNetworksStatus().collect { showNetworksConsent(it) }
        }
    }

    override fun onDestroy() {
        mainScope.cancel()
        super.onDestroy()
    }

    private fun showNetworksConsent(networksConsent: NetworksConsent) {
        // A NotAvailable result leaves the counts and the list as they were.
        val success = networksConsent as? NetworksConsent.Success ?: return
        // The not-granted count adds the TCF and AC groups together: 2 TCF and 1 AC not allowed
        // gives 3.
        findViewById<TextView>(R.id.notGrantedVendors).text = getString(
            R.string.com_weldedor_string_count_not_granted_vendors,
            success.tcfNotAllowedNetworks.size + success.acNotAllowedNetworks.size,
        )
        findViewById<TextView>(R.id.unsupportedVendors).text =
            getString(R.string.com_weldedor_string_count_unsupported_vendors, success.undefined.size)
        val list = findViewById<LinearLayout>(R.id.networks_consent_list)
        // Rows are removed before adding, since each emission redraws the whole list.
        list.removeAllViews()
        success.tcfAllowedNetworks.forEach { list.addRow(it, R.string.com_weldedor_string_tcf_granted) }
        success.tcfNotAllowedNetworks.forEach { list.addRow(it, R.string.com_weldedor_string_tcf_not_granted) }
        success.acAllowedNetworks.forEach { list.addRow(it, R.string.com_weldedor_string_ac_granted) }
        success.acNotAllowedNetworks.forEach { list.addRow(it, R.string.com_weldedor_string_ac_not_granted) }
        // Within the undefined group, a network with no vendor id is labelled unsupported, and one
        // with an id is labelled TCF unavailable.
        success.undefined.forEach {
            list.addRow(it, if (it.vendorId == null) R.string.com_weldedor_string_unsupported else R.string.com_weldedor_string_tcf_unavailable)
        }
    }

    private fun LinearLayout.addRow(network: NetworkConsent, @StringRes status: Int) {
        // Inflates the platform's two-line item with no parent, so addView applies default layout
        // params; the name goes on the first line and the status on the second.
        val row = View.inflate(context, android.R.layout.simple_list_item_2, null)
        row.findViewById<TextView>(android.R.id.text1).text = network.name
        row.findViewById<TextView>(android.R.id.text2).setText(status)
        addView(row)
    }

    private fun copy(value: String?, @StringRes copiedMessage: Int) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is the text of the copied message, and a null string is copied as empty
        // text.
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(copiedMessage), value.orEmpty()))
        Toast.makeText(this, copiedMessage, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val NO_DATA = "N/D"

        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating PrivacySettingsActivity..." }
            context.startActivity(Intent(context, PrivacySettingsActivity::class.java))
        }
    }
}

/**
 * Builds a new service on each call from four container dependencies; both callers reach it only
 * after isInitialized returns true.
 */
internal fun networksConsentService() = NetworksConsentService(
    DependencyContainer.debuggingSuiteRepository,
    DependencyContainer.x3mNetworkRepository,
    DependencyContainer.inMemoryNetworkRepository,
    DependencyContainer.consentManager,
)
