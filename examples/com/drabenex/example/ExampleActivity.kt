package com.drabenex.example

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.weldedor.android.xmediator.core.api.XMediatorAds

/**
 * A screen as an app writes it: it starts the SDK when it opens and shows what the SDK answered;
 * its "Networks" button shows how each ad network's initialization went.
 */
class ExampleActivity : Activity() {
    private lateinit var log: TextView
    lateinit var networksButton: Button
    val lines = mutableListOf<String>()

    private val settings = InitSettings.Builder()
        .setClientVersion("example-1.0")
        .setTest(true)
        .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log = TextView(this)
        networksButton = Button(this).apply {
            text = "Networks"
            setOnClickListener { showNetworks() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(networksButton)
            addView(log)
        })

        XMediatorAds.startWith(this, APP_KEY, settings) { result ->
            show("XMediatorAds.startWith -> ${describe(result)}")
        }
    }

    /**
     * Asking again with the same key answers at once with the stored result, and with the
     * networks' results once they have all answered.
     */
    private fun showNetworks() {
        XMediatorSdk.initialize(
            this,
            APP_KEY,
            settings,
            { result -> show("XMediatorSdk.initialize again -> ${describe(result)}") },
            { mediation -> show("MediationResult -> ${describe(mediation)}") },
        )
    }

    /**
     * The SDK may answer on a background thread, so the screen is updated on the main thread.
     */
    private fun show(line: String) = runOnUiThread {
        lines += line
        log.append(line + "\n")
        println(line)
    }

    private fun describe(result: InitResult) = when (result) {
        is InitResult.Success -> "Success(sessionId=${result.sessionId})"
        is InitResult.Error -> "${result::class.simpleName}(code=${result.errorCode}, message=${result.message})"
    }

    private fun describe(result: MediationResult) = result.networks.joinToString(", ") { network ->
        when (network) {
            is NetworkInitResult.Success -> "${network.name}: initialized"
            is NetworkInitResult.Failure -> "${network.name}: failed (${network.error})"
        }
    }

    companion object {
        const val APP_KEY = "demoorg-demoapp-android"
    }
}
