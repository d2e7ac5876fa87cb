/*
 * Holds networks in an in-memory list keyed by id and hands out new lists sorted by id, so callers
 * never hold the backing list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network

internal class InMemoryNetworkRepository : NetworkRepository {

    private val networks = mutableListOf<Network>()

    override fun list() = networks.sortedBy { it.id }.toList()

    override fun listById(ids: List<String>) = networks.filter { it.id in ids }.sortedBy { it.id }.toList()

    override fun save(networks: List<Network>) {
        networks.forEach { network ->
            val foundIndex = this.networks.indexOfFirst { it.id == network.id }
            if (foundIndex != -1) {
                this.networks[foundIndex] = network
            } else {
                this.networks.add(network)
            }
        }
    }
}
