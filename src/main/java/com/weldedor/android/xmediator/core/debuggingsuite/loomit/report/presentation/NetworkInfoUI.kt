/*
 * One network row in a mediation: optional versions, an image URL and a missing-adapter flag.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

internal data class NetworkInfoUI(
    val name: String,
    val missingAdapter: Boolean,
    val sdkVersion: String? = null,
    val adapterVersion: String? = null,
    val imageUrl: String,
)
