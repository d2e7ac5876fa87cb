package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.DataStoreConsentRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class CmpServiceTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun `without a CMP SDK the automation records that no provider was found`() {
        val repository = DataStoreConsentRepository()
        runBlocking {
            CmpService(repository).initCmp(
                WeakReference(activity),
                activity.application,
                ConsentInformation(isCMPAutomationEnabled = true),
            )
        }
        assertEquals(
            CmpAutomationResult(CmpAutomationResult.Status.PROVIDER_NOT_FOUND, null, null, null),
            repository.getCmpAutomationResult(),
        )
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
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("No CMP provider available", reason)
        assertEquals(Looper.getMainLooper().thread, thread)

        provider.reset(activity)
    }
}
