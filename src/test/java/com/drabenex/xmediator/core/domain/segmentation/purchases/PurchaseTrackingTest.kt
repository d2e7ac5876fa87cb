/*
 * Tests purchase tracking against a backend this class starts itself and stops in @After.
 * tracker() wires a PurchaseTracker by hand from a Room-backed PurchasesRepository, a Retrofit
 * PurchaseNotifierApi aimed at the backend, and a report factory with fixed app and device
 * details. The test makes the purchase posts fail, checks that the stored purchase has no USD
 * amount, resends it with notifyUnconverted on a second tracker, and then checks the stored stats.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.api.EventTracker
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.session.SessionFactory
import com.drabenex.xmediator.core.domain.mediation.ConfigurableNetworkManager
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.api.PurchaseNotifierApi
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.api.PurchaseNotifier as PurchaseNotifierRepository

@RunWith(RobolectricTestRunner::class)
class PurchaseTrackingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = AdBackend.start()
    private val dispatchers = CoroutineDispatchers()
    /**
     * A single repository is shared by every tracker() call and by the assertions, so the second
     * tracker sees the purchase the first one stored.
     */
    private val purchases = PurchasesRepository(SessionStatsDatabase.Factory().create(app).purchaseDao())
    /**
     * Fixed device values, so the reports do not depend on the Robolectric device.
     */
    private val device = DeviceInfo(
        "ES", "", "ua", "phone", "portrait", "make", "model", "android", "35", "15", "hw",
        2400, 1080, 420, "ifa-1", "xifa-1", "wifi", 4096, 1024, 256, "es", null, null,
    )

    // Built the way DependencyContainer builds purchasesSegmentation when the toggle is on.
    private fun tracker(): PurchaseTracker {
        val sessions = InitConfiguration(SessionFactory(UuidGenerator()), dispatchers)
        val api = Retrofit.Builder().baseUrl(backend.baseUrl()).addConverterFactory(GsonConverterFactory.create()).build()
            .create(PurchaseNotifierApi::class.java)
        val reportFactory = PurchaseReportFactory(
            AppDetails("demoorg-demoapp-android", "com.example", "1.0", null, linkedMapOf()),
            object : SuspendSupplier<DeviceInfo> { override suspend fun fetch() = device },
            UserPropertiesService(ConfigurableNetworkManager()),
            GlobalStatsReporter(
                TimeProvider(),
                PreferenceDataStoreFactory.create { app.preferencesDataStoreFile("purchase_test") },
                sessions,
                dispatchers,
            ),
        )
        val notifier = PurchaseNotifier(purchases, PurchaseNotifierRepository(api), reportFactory)
        // Each call builds a new tracker and notifier, but all of them share the purchases
        // repository and the backend.
        return PurchaseTracker(purchases, notifier, sessions, UuidGenerator(), TimeProvider())
    }

    @After
    fun stop() {
        // Toggles are process-wide, so the purchase toggles the test sets are cleared here for
        // later tests.
        XMediatorToggles.setInternalToggles(emptySet())
        backend.stop()
    }

    @Test
    fun `a purchase whose send fails keeps no USD amount and is sent again at the next init`() = runBlocking {
        XMediatorToggles.setInternalToggles(
            setOf("purchases_segmentation_enabled", "purchases_notification_enabled", "purchases_notify_unconverted_enabled")
        )
        // The next three purchase posts answer 500.
        backend.fail("xmediator/purchase", 500, 3)
        // The tracker runs on a Dispatchers.IO scope, so track returns before any post. The wait
        // that follows lets all three failing posts arrive before the stored state is read.
        EventTracker(CoroutineScope(Dispatchers.IO), tracker()).track(PurchaseEvent(10.0, "EUR", "gems", "Gems"))
        backend.awaitRequests("xmediator/purchase", 3, 10_000)
        // single requires exactly one stored purchase without a USD amount: the one just tracked.
        val unconverted = purchases.getPurchasesWithoutUsdAmount().single()

        tracker().notifyUnconverted()

        // The last post is the resend, since all three queued faults were used before it.
        val sent = backend.requests("xmediator/purchase").last().json()
        assertEquals(unconverted.id, sent.getAsJsonObject("purchase")["id"].asString)
        assertEquals("EUR", sent.getAsJsonObject("purchase")["currency"].asString)
        // After the resend, the purchase is no longer listed without a USD amount.
        assertEquals(emptyList<ReportedPurchase>(), purchases.getPurchasesWithoutUsdAmount())
        // A window from 0 to now covers every purchase stored in this test.
        val stats = purchases.getReport(0L, System.currentTimeMillis())!!.purchases.single()
        // The total is 11.0, not the 10.0 EUR that was tracked, so it holds the converted amount.
        // unconvertedCount 0 confirms no purchase is still waiting.
        assertEquals(11.0, stats.totalAmount, 1e-9)
        assertEquals(0, stats.unconvertedCount)
    }
}
