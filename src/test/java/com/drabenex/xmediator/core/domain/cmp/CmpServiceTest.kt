/*
 * Robolectric tests of CMP handling when no CMP SDK is present. The first test initializes the SDK
 * against the shared AdBackend with CMP automation on. It then checks both the result the consent
 * repository recorded and the cmp_result object in the init request that was sent. The second test
 * builds a CMPProviderService directly from the default registry. It checks that no privacy form
 * is offered and that the error callback runs on the main thread.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.os.Looper
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CmpServiceTest {

    /**
     * A new activity for each test, since JUnit creates a new instance per test.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun `without a CMP SDK the automation at init records that no provider was found and sends it as cmp_result`() {
        val backend = AdBackend.shared()
        HostSupplier.host = backend.baseUrl()
        val settings = InitSettings.Builder().setConsentInformation(ConsentInformation(isCMPAutomationEnabled = true)).build()
        var result: InitResult? = null
        XMediatorAds.startWith(activity, "demoorg-demoapp-android", settings) { result = it }
        MainLooper.runUntil { result != null }

        assertEquals(
            CmpAutomationResult(CmpAutomationResult.Status.PROVIDER_NOT_FOUND, null, null, null),
            DependencyContainer.consentRepository.getCmpAutomationResult(),
        )
        // The last init request, since the shared backend keeps every request of the JVM.
        val sent = backend.requests("xmediator/init").last().json().getAsJsonObject("cmp_result")
        // The status is sent as its numeric code.
        assertEquals(CmpAutomationResult.Status.PROVIDER_NOT_FOUND.code, sent["status"].asInt)
    }

    @Test
    fun `without a CMP SDK no privacy form is available and showing one reports why on the main thread`() {
        val provider = CMPProviderService(CMPProviderRegistry.default, CoroutineDispatchers())
        assertFalse(provider.isPrivacyFormAvailable(activity))

        var reason: String? = null
        var thread: Thread? = null
        provider.showPrivacyForm(activity) { error ->
            reason = error?.reason
            thread = Thread.currentThread()
        }
        // Runs the main looper's queued tasks so that a callback posted there has run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("No CMP provider available", reason)
        assertEquals(Looper.getMainLooper().thread, thread)

        provider.reset(activity)
    }
}
