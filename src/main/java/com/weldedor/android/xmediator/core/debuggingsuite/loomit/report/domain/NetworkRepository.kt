/*
 * Declares storage for Network entries: save a list, read all of them, or read those matching
 * given ids.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network

interface NetworkRepository {

    fun save(networks: List<Network>)
    fun list(): List<Network>
    fun listById(ids: List<String>): List<Network>
}
