/*
 * Pairs an adapter id with a list of class name strings.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

data class AdapterInformation(
    val id: String,
    val classnames: List<String>,
)
