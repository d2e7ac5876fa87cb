/*
 * Holds the ordered host list and the current host, loading both lazily from hostsRepository on
 * first use. Values set at runtime take priority over the loaded ones. switchHost moves to the
 * next host, wrapping to the first, and saves it; updateHosts replaces and saves the list.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.runBlocking

class HostSwitcher(
    val hostsRepository: HostsRepository
) {

    private val hostsListLazy by lazy { loadInitialHosts() }
    private val currentHostLazy by lazy { loadInitialHost() }

    private var currentHost: String? = null
    private var cachedHosts: ArrayList<String>? = null

    /**
     * The first read blocks the calling thread while the stored host is fetched. When none is
     * stored, it falls back to the first host in the list.
     */
    private fun loadInitialHost() = runBlocking { fetchCurrentHost(hostsRepository) } ?: getHosts().first()

    /**
     * When nothing is stored, the list holds only HostSupplier.host.
     */
    private fun loadInitialHosts(): List<String> = hostsRepository.loadHosts() ?: defaultHosts

    fun getHosts(): List<String> {
        return cachedHosts ?: hostsListLazy
    }

    fun getCurrentHost(): String {
        return currentHost ?: currentHostLazy
    }

    fun setCurrentHost(host: String?) {
        currentHost = host
    }

    suspend fun switchHost(host: String) {
        val current = getCurrentHost()
        // Rotates only when the caller's host is still current, so several failures reported for
        // one host cause a single switch.
        if (host != current) {
            XMediatorLogger.debug(HostSwitchLogCategory.TAG) { mismatchMessage(host, current) }
            return
        }
        val currentIndex = getHosts().indexOf(host)
        val nextIndex = currentIndex + 1
        // With [A, B, C] and current C, nextIndex 3 wraps to A. A host not in the list gives index
        // -1, so nextIndex 0 selects the first host.
        val newHost = if (nextIndex >= getHosts().size) getHosts().first() else getHosts()[nextIndex]
        XMediatorLogger.error(HostSwitchLogCategory.TAG) { switchMessage(host, newHost) }
        currentHost = newHost
        hostsRepository.switchHost(newHost)
    }

    suspend fun updateHosts(hosts: ArrayList<String>) {
        // Skips only an identical non-empty list; an empty or unset cache is always replaced.
        if (cachedHosts.isNullOrEmpty().not() && cachedHosts == hosts) return
        XMediatorLogger.info(HostSwitchLogCategory.TAG) { savingHostsMessage(hosts) }
        cachedHosts = hosts
        hostsRepository.saveHosts(hosts)
    }

    companion object {
        private val defaultHosts get() = listOf(HostSupplier.host)

        private fun savingHostsMessage(hosts: List<String>) = "Saving new hosts $hosts"

        private fun mismatchMessage(host: String, current: String) =
            "Attempted to switch with unmatching hosts to same host $host, $current."

        private fun switchMessage(host: String, newHost: String) = "Switching from $host to $newHost."
    }
}
