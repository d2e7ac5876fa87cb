/*
 * Robolectric tests of DataStoreConsentRepository over the application's xMediatorDataStore, and
 * of how its consent reaches the tracking payload, the request body and adapter parameters.
 * Toggles are process-wide, so each test sets them before building a repository. newRepository
 * switches on the two consent toggles only after the repository's own start-up fetch. A second
 * repository over the same store plays the part of an app restart. tearDown builds one more
 * repository with the toggles on, refreshes it, and clears the toggles again.
 */
package com.drabenex.xmediator.core.domain.consent

import android.app.Application
import com.drabenex.xmediator.consent.ConsentResolver
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.di.xMediatorDataStore
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.infrastructure.providers.ConsentTrackingProvider
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDto
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.Gson
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentRepositoryTest {

    private val application: Application = RuntimeEnvironment.getApplication()

    /**
     * A repository starts with a background fetch; it is made while the consent toggle is still
     * off so that fetch leaves no state behind, as at the SDK's start.
     */
    private fun newRepository(): DataStoreConsentRepository = DataStoreConsentRepository().also {
        // The pause gives the start-up fetch time to run while the toggles are still off.
        Thread.sleep(100)
        // Replaces the whole toggle set rather than adding to it.
        XMediatorToggles.setInternalToggles(setOf("consent_information_enabled", "cmp_consent_string_enabled"))
        runBlocking { it.setDataStore(application.xMediatorDataStore) }
    }

    @After
    fun tearDown() {
        XMediatorToggles.setInternalToggles(emptySet())
        runBlocking { newRepository().refresh() }
        XMediatorToggles.setInternalToggles(emptySet())
    }

    @Test
    fun `the child-directed flag is kept in the data store, clears the ifa, and is cleared by false`() {
        // Cleared first, because newRepository's start-up fetch must run with no toggles.
        XMediatorToggles.setInternalToggles(emptySet())
        val repository = newRepository()
        runBlocking { repository.save(ConsentInformation(hasUserConsent = true, isChildDirected = true)) }
        assertEquals(true, repository.getConsentInformation().isChildDirected)

        XMediatorToggles.setInternalToggles(emptySet())
        // A new repository over the same store, as after a restart, reads back the saved flag.
        val afterRestart = newRepository()
        assertEquals(true, runBlocking { afterRestart.fetch() }.isChildDirected)

        val device = DeviceInfo(
            "ES", "", "ua", "phone", "portrait", "make", "model", "android", "35", "15", "hw",
            2400, 1080, 420, "ifa-1", "xifa-1", "wifi", 4096, 1024, 256, "es", null, null,
        )
        val snapshot = ConsentSnapshotProvider(afterRestart, ConsentResolver(application))
        val sent = runBlocking { ConsentTrackingProvider(snapshot).load(device) }
        // A child-directed consent blanks the ifa, while xifa passes through.
        assertEquals("", sent.ifa)
        assertEquals("xifa-1", sent.xifa)

        runBlocking { afterRestart.save(ConsentInformation(isChildDirected = false)) }
        XMediatorToggles.setInternalToggles(emptySet())
        val adult = newRepository()
        // Saving false clears the stored flag, so a fresh read gets null rather than false.
        assertNull(runBlocking { adult.fetch() }.isChildDirected)
        val adultSnapshot = ConsentSnapshotProvider(adult, ConsentResolver(application))
        // With the flag cleared, the ifa is sent again.
        assertEquals("ifa-1", runBlocking { ConsentTrackingProvider(adultSnapshot).load(device) }.ifa)
    }

    @Test
    fun `a consent saved while a fetch is reading the store is not overwritten by that fetch`() {
        val repository = newRepository()
        // Stored first, so the slow fetch would read false.
        runBlocking { repository.save(ConsentInformation(hasUserConsent = false)) }
        val store = application.xMediatorDataStore
        val reads = AtomicInteger()
        // Delegates everything to the real store but delays only the first collection of its data,
        // by 300 ms.
        val slowFirstRead = object : DataStore<Preferences> by store {
            override val data: Flow<Preferences> = store.data.onStart { if (reads.getAndIncrement() == 0) delay(300) }
        }
        runBlocking {
            repository.setDataStore(slowFirstRead)
            val fetching = launch(Dispatchers.IO) { repository.fetch() }
            // The save lands inside the fetch's 300 ms read, before the fetch finishes.
            delay(100)
            repository.save(ConsentInformation(hasUserConsent = true))
            fetching.join()
        }
        // The fetch's older read did not replace the true saved in the meantime.
        assertEquals(true, repository.getConsentInformation().hasUserConsent)
    }

    @Test
    fun `the saved consent reaches the request body and the adapters' parameters`() {
        val repository = newRepository()
        runBlocking { repository.save(ConsentInformation(hasUserConsent = true, doNotSell = false)) }
        // Set on the repository directly, not through save.
        repository.setEconomicArea(EconomicArea("eea"))
        val consent = runBlocking { ConsentSnapshotProvider(repository, ConsentResolver(application)).resolveConsent() }

        val body = Gson().toJsonTree(ConsentDto.fromCmpEnrichedConsent(consent)).asJsonObject
        assertEquals(true, body["has_user_consent"].asBoolean)
        assertEquals(false, body["do_not_sell"].asBoolean)
        // Absent, not null: Gson omits null fields by default, and isChildDirected was never set.
        assertNull(body["is_child_directed"])

        val params = mutableMapOf<String, Any?>()
        // Only the three values that were set appear, each under its prefixed key.
        ConsentMapper.putCmpEnrichedConsent(params, consent)
        assertEquals(
            mapOf(
                "com_drabenex_xmediator_has_user_consent" to true,
                "com_drabenex_xmediator_do_not_sell" to false,
                "com_drabenex_xmediator_economic_area" to "eea",
            ),
            params,
        )
    }
}
