/*
 * Keeps A/B test group assignments in a Preferences DataStore as two JSON maps from test id (as a
 * string) to group name: one for default groups and one for forced groups. An in-memory list also
 * holds the tests passed to save. The read methods block the calling thread with runBlocking, and
 * the write methods ignore storage errors. save reads both maps first, writes default groups where
 * needed, and then updates the cache.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class HybridABTestRepository(
    private val dataStore: DataStore<Preferences>,
): ABTestRepository {
    companion object {
        val FORCED_AB_TESTS_KEY = stringPreferencesKey("forcedABTests")
        val DEFAULT_AB_TESTS_KEY = stringPreferencesKey("defaultABTests")
    }

    /**
     * Lives only in memory and is never persisted; list hands out a copy, so callers cannot change
     * it.
     */
    private val cachedTests = mutableListOf<ABTest>()
    private val gson = Gson()

    /**
     * Takes the first snapshot the data flow emits; returns null when the key is unset or when
     * parsing or casting the stored JSON throws.
     */
    override fun getForcedGroups(): Map<String, String>? {
        val json = runBlocking {
            dataStore.data.map { prefs -> prefs[FORCED_AB_TESTS_KEY] }.firstOrNull()
        }
        return json.takeIf { prefs -> prefs != null }?.let {
            try {
                gson.fromJson(it, Map::class.java) as Map<String, String>
            } catch (thrown: Exception) { null }
        }
    }

    /**
     * Reads the default map the same way as getForcedGroups.
     */
    override fun getDefaultGroups(): Map<String, String>? {
        val json = runBlocking {
            dataStore.data.map { prefs -> prefs[DEFAULT_AB_TESTS_KEY] }.firstOrNull()
        }
        return json.takeIf { prefs -> prefs != null }?.let {
            try {
                gson.fromJson(it, Map::class.java) as Map<String, String>
            } catch (thrown: Exception) { null }
        }
    }

    override fun list(): List<ABTest> = cachedTests.toList()

    override suspend fun save(abTests: List<ABTest>) {
        // Both maps are read once, before the loop, so default groups written during this call do
        // not change the skip check for later tests in the same list.
        val activeForcedGroups = getForcedGroups()
        val activeDefaultGroups = getDefaultGroups()

        abTests.forEach { test ->
            // The default group is only skipped when the test already has both a default and a forced group
            val isTestStored = activeDefaultGroups?.containsKey(test.id.toString()) == true && activeForcedGroups?.containsKey(test.id.toString()) == true
            // Example: with defaults {"7":"A"} and no forced entry for 7, test 7 is written again,
            // and its default becomes its current userGroup.
            if (!isTestStored) { saveDefaultGroup(test) }

            // A repeated id replaces the cached entry in place, so the list keeps its
            // first-insertion order and holds at most one test per id.
            val existingTestIndex = cachedTests.indexOfFirst { it.id == test.id }
            if (existingTestIndex != -1) { cachedTests[existingTestIndex] = test }
            else {
                cachedTests.add(test)
            }
        }
    }

    /**
     * Each call runs as its own edit, so saving n tests that need defaults performs n separate
     * writes.
     */
    private suspend fun saveDefaultGroup(test: ABTest) {
        try {
            // Adds this test's group to the stored map, keeping the other tests' groups.
            dataStore.edit { prefs ->
                prefs[DEFAULT_AB_TESTS_KEY] = test.let { gson.toJson(storedGroups(prefs, DEFAULT_AB_TESTS_KEY) + (it.id.toString() to it.userGroup)) }
            }
        } catch (e: Exception) {
            // Storage failures are ignored
        }
    }

    /**
     * An existing forced group for the same id is overwritten, because the map addition replaces
     * that key's value.
     */
    override suspend fun saveForceGroup(abTestId: Int, userGroup: String) {
        try {
            // Sets this id's group in the forced map, keeping the other tests' forced groups.
            dataStore.edit { prefs ->
                prefs[FORCED_AB_TESTS_KEY] = gson.toJson(storedGroups(prefs, FORCED_AB_TESTS_KEY) + (abTestId.toString() to userGroup))
            }
        } catch (e: Exception) {
            // Storage failures are ignored
        }
    }

    /**
     * The map is read outside the edit and then written back whole; for example, removing 3 from
     * {"3":"A","5":"B"} stores {"5":"B"}.
     */
    override suspend fun removeForcedGroup(abTestId: Int) {
        try {
            val json = dataStore.data.map { prefs -> prefs[FORCED_AB_TESTS_KEY] }.firstOrNull()
            json.let {
                val abTestIdToForcedGroup = (gson.fromJson(it, Map::class.java) as Map<String, String>).filterKeys { key -> key != abTestId.toString() }
                dataStore.edit { prefs ->
                    prefs[FORCED_AB_TESTS_KEY] = gson.toJson(abTestIdToForcedGroup as Map<*, *>)
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /** The groups stored under this key, read inside an edit; none when nothing is stored. */
    private fun storedGroups(prefs: Preferences, key: Preferences.Key<String>): Map<String, String> =
        prefs[key]?.let { gson.fromJson(it, Map::class.java) as Map<String, String> }.orEmpty()
}
