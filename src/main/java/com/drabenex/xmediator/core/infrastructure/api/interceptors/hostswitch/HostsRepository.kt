/*
 * Reads and writes two string preferences in one DataStore: the host list, stored comma-joined,
 * and the current host. Saving and switching suspend, while loadHosts blocks the calling thread
 * until the first stored value arrives.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Persists the API host list and the host in use, so a switch survives a restart.
 */
class HostsRepository(private val dataStore: DataStore<Preferences>) {
    private val hostsKey = stringPreferencesKey("x3m_hosts")
    private val currentHostKey = stringPreferencesKey("x3m_current_host")

    /**
     * Returns null when no list was ever saved; otherwise it splits on commas, so saving an empty
     * list reads back as a list holding one empty string.
     */
    fun loadHosts(): List<String>? = runBlocking { dataStore.data.first()[hostsKey] }?.split(",")

    suspend fun saveHosts(hosts: List<String>) {
        dataStore.edit { preferences -> preferences[hostsKey] = hosts.joinToString(",") }
    }

    suspend fun switchHost(host: String) {
        dataStore.edit { preferences -> preferences[currentHostKey] = host }
    }

    internal suspend fun currentHost(): String? = dataStore.data.first()[currentHostKey]
}

/**
 * Top-level route to the internal currentHost; it yields null until switchHost has stored a host.
 */
suspend fun fetchCurrentHost(repository: HostsRepository): String? = repository.currentHost()
