/*
 * Checks how the IAB values a CMP leaves in the default shared preferences are read through
 * `EnrichedConsentProvider`. It also checks how, with the matching toggles on, the economic area
 * and the stored user consent answer when there is no TC string. Tests write the IAB keys, create
 * a `ConsentResolver`, start its reader and wrap the resolver in the provider over a
 * `ConsentSnapshotProvider`. The first read happens in the background and is polled for; later
 * changes are asserted with no wait. Toggles are process-wide, so they are cleared after each
 * test.
 */
package com.drabenex.xmediator.consent

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.consent.DataStoreConsentRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.iabtcf.encoder.TCStringEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class ConsentResolverTest {

    /**
     * Robolectric's application; its default preferences are where these tests write, as a CMP
     * would.
     */
    private val application: Application = RuntimeEnvironment.getApplication()

    /**
     * `PreferenceManager` is deprecated, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private val cmpPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    /**
     * Encodes a real TC string that grants consent to exactly the given vendor ids. The fixed CMP
     * fields only make it encodable.
     */
    private fun tcString(vararg vendors: Int): String = TCStringEncoder.newBuilder()
        .version(2).created(Instant.now()).lastUpdated(Instant.now())
        .cmpId(7).cmpVersion(1).consentScreen(1).consentLanguage("EN")
        .vendorListVersion(1).tcfPolicyVersion(2)
        .apply { vendors.forEach { addVendorConsent(it) } }
        .encode()

    /**
     * The same resolver feeds both the provider and the snapshot provider, over a fresh
     * repository.
     */
    private fun provider(resolver: ConsentResolver) =
        EnrichedConsentProvider(resolver, ConsentSnapshotProvider(DataStoreConsentRepository(), resolver))

    /** The resolver reads what is stored on a background thread; wait until [done] holds. */
    private fun awaitUntil(done: () -> Boolean) {
        // Polls every 10 ms for up to 5 s, then asserts once more, so a success on the last pass
        // still counts.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue("timed out", done())
    }

    /**
     * The third test turns toggles on globally; clearing them here keeps them out of the other
     * tests.
     */
    @After
    fun tearDown() = XMediatorToggles.setInternalToggles(emptySet())

    @Test
    fun `reads the IAB values a CMP stored and follows their changes`() {
        // `commit` writes synchronously, so the values are stored before the resolver is created
        // below.
        cmpPreferences.edit()
            .putString("IABTCF_TCString", tcString(755, 32))
            .putInt("IABTCF_gdprApplies", 1)
            .putString("IABUSPrivacy_String", "1YNN")
            .putString("IABTCF_AddtlConsent", "2~1.35.41")
            .commit()
        val resolver = ConsentResolver(application)
        resolver.consentReader.init()
        val consent = provider(resolver)
        // Both values are awaited because the initial read is asynchronous.
        awaitUntil { consent.getAddtlConsent() != null && consent.getGdprApplies() == 1 }

        assertEquals(1, consent.getGdprApplies())
        assertEquals("1YNN", consent.getUsPrivacyString())
        // The string grants vendors 755 and 32, so 10 answers false rather than null.
        assertEquals(true, consent.hasTcConsent(755))
        assertEquals(false, consent.hasTcConsent(10))
        // In "2~1.35.41" the provider ids are 1, 35 and 41. The leading 2 is not among them, so it
        // answers false.
        assertEquals("2~1.35.41", consent.getAddtlConsent())
        assertEquals(true, consent.hasAcConsent(35))
        assertEquals(false, consent.hasAcConsent(2))

        // These assertions follow the commit with no wait, so a change must reach the provider as
        // the preferences change.
        val changed = tcString(10)
        cmpPreferences.edit().putString("IABTCF_TCString", changed).commit()
        assertEquals(changed, consent.getTcString())
        assertEquals(true, consent.hasTcConsent(10))
        assertEquals(false, consent.hasTcConsent(755))

        // With every key cleared, `getGdprApplies` answers -1 and the rest answer null (unknown),
        // not false.
        cmpPreferences.edit().clear().commit()
        assertNull(consent.getTcString())
        assertEquals(-1, consent.getGdprApplies())
        assertNull(consent.hasTcConsent(10))
        assertNull(consent.getUsPrivacyString())
        assertNull(consent.hasAcConsent(35))
    }

    @Test
    fun `a missing TC string answers null and a malformed one answers null without failing`() {
        val resolver = ConsentResolver(application)
        resolver.consentReader.init()
        val consent = provider(resolver)
        assertNull(consent.getTcString())
        assertNull(consent.hasTcConsent(755))
        assertEquals(-1, consent.getGdprApplies())

        // A string that cannot be decoded is still returned as stored, but the vendor check
        // answers null instead of throwing.
        cmpPreferences.edit().putString("IABTCF_TCString", "not-a-tc-string").commit()
        assertEquals("not-a-tc-string", consent.getTcString())
        assertNull(consent.hasTcConsent(755))
    }

    @Test
    fun `without a TC string the economic area and the user consent flag answer when toggled on`() {
        // All three toggles are needed for this fallback. `consentReader.init` is not called, so
        // the answers come from the repository.
        XMediatorToggles.setInternalToggles(
            setOf("gdpr_applies_by_economic_area_enabled", "has_consent_by_has_user_consent_enabled", "consent_information_enabled"),
        )
        val repository = DataStoreConsentRepository()
        val resolver = ConsentResolver(application)
        val consent = EnrichedConsentProvider(resolver, ConsentSnapshotProvider(repository, resolver))
        assertEquals(-1, consent.getGdprApplies())

        // "eea" turns gdprApplies into 1 and "us" into 0, read with no wait after each
        // `setEconomicArea`.
        repository.setEconomicArea(com.drabenex.xmediator.core.domain.consent.EconomicArea("eea"))
        assertEquals(1, consent.getGdprApplies())
        repository.setEconomicArea(com.drabenex.xmediator.core.domain.consent.EconomicArea("us"))
        assertEquals(0, consent.getGdprApplies())

        // `save` suspends, so it is run to completion before the checks.
        kotlinx.coroutines.runBlocking {
            repository.save(com.drabenex.xmediator.core.api.entities.ConsentInformation(hasUserConsent = false))
        }
        // With no TC or AC string, `hasUserConsent = false` makes both vendor checks answer false
        // instead of null.
        assertEquals(false, consent.hasTcConsent(755))
        assertEquals(false, consent.hasAcConsent(35))
        assertFalse(consent.getTcString() != null)
    }
}
