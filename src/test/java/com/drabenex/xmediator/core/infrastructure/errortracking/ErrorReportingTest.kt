/*
 * Follows error reports from capture to upload against a backend started for this test class.
 * Crash path: CrashTracker.install replaces the default uncaught exception handler, which stores a
 * report through SaveCrash in CrashReportRepository. A later run of ErrorReportSender posts it to
 * xmediator/error and deletes it only after the post succeeds. Native path: exit reasons added to
 * the shadow ActivityManager are read by NativeCrashReporter. Only the native crash is sent, once
 * across two sender runs. sender() builds a sender with fixed device data, app details and
 * consent.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.consent.ConsentResolver
import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.consent.DataStoreConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.session.SessionFactory
import com.drabenex.xmediator.core.domain.mediation.ConfigurableNetworkManager
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.request.RequestProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorReportRequestFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.NetworkSdkRegistry
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashTracker
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.SaveCrash
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashReportRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.ErrorReportSender
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportApi
import com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure.NativeCrashReporter
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class ErrorReportingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started here and shut down in stop(), so requests and forced failures stay within this test.
     */
    private val backend = AdBackend.start()
    private val dispatchers = CoroutineDispatchers()
    /**
     * One DataStore backs the consent repository, the native crash reporter and the stats reporter
     * that sender() builds. Whatever the first native run records there is seen by the second run.
     */
    private val dataStore = PreferenceDataStoreFactory.create { app.preferencesDataStoreFile("error_test") }
    /**
     * Shared by SaveCrash and NativeCrashReporter, so both paths build reports the same way.
     */
    private val factory = ErrorReportFactory(TimeProvider())
    private val reports = CrashReportRepository(app, TimeProvider())
    private val device = DeviceInfo(
        "ES", "", "ua", "phone", "portrait", "make", "model", "android", "35", "15", "hw",
        2400, 1080, 420, "ifa-1", "xifa-1", "wifi", 4096, 1024, 256, "es", null, null,
    )

    @After
    fun stop() {
        // install() replaced the default handler. Clearing it keeps later tests' uncaught
        // exceptions out of this tracker.
        Thread.setDefaultUncaughtExceptionHandler(null)
        backend.stop()
    }

    // Built the way DependencyContainer builds the init's error sender.
    private fun sender(scope: CoroutineScope = CoroutineScope(Dispatchers.IO)): ErrorReportSender {
        // setDataStore suspends, so runBlocking makes sure the repository has its store before the
        // sender reads consent.
        val consent = DataStoreConsentRepository().also { runBlocking { it.setDataStore(dataStore) } }
        // sender() only builds the sender, and the second pair of parentheses in the tests runs
        // it. The work it starts runs in scope, which the native test relies on when it joins the
        // job's children.
        return ErrorReportSender(
            scope,
            reports,
            NativeCrashReporter(app, dataStore, factory),
            ErrorReportRequestFactory(object : SuspendSupplier<DeviceInfo> { override suspend fun fetch() = device }),
            Retrofit.Builder().baseUrl(backend.baseUrl()).addConverterFactory(GsonConverterFactory.create()).build()
                .create(ErrorReportApi::class.java),
            AppDetails("demoorg-demoapp-android", "com.example", "1.0", null, linkedMapOf()),
            UserPropertiesService(ConfigurableNetworkManager()),
            RequestProvider { AppStatus("foreground", null, null, null, null) },
            false,
            false,
            ConsentSnapshotProvider(consent, ConsentResolver(app)),
            GlobalStatsReporter(TimeProvider(), dataStore, InitConfiguration(SessionFactory(UuidGenerator()), dispatchers), dispatchers),
        )
    }

    @Test
    fun `a crash in the SDK is written, sent at the next start and then removed`() = runBlocking {
        CrashTracker(SaveCrash(factory, reports), ErrorAttributionService(NetworkSdkRegistry())).install()
        val crash = IllegalStateException("boom")
        // Calling the handler directly records the crash without ending the test thread. Exactly
        // one report must then be on disk.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertEquals(1, reports.listReports().size)

        // The next 1 request to xmediator/error is answered with 500, so the first upload fails.
        backend.fail("xmediator/error", 500, 1)
        sender()()
        backend.awaitRequests("xmediator/error", 1, 10_000)
        // After the failed post arrives, a short wait lets the sender react. The report is still
        // stored, so a failed upload does not delete it.
        delay(200)
        assertEquals(1, reports.listReports().size)

        sender()()
        val sent = backend.awaitRequests("xmediator/error", 2, 10_000).last().json().getAsJsonObject("error_details")
        // The post succeeded this time. Polling every 20 ms for up to 10 s waits until the
        // repository has deleted the sent report.
        withTimeout(10_000) { while (reports.listReports().isNotEmpty()) delay(20) }
        assertEquals("crash", sent["type"].asString)
        assertEquals("xmediator", sent["component"].asString)
        assertEquals("boom", sent["message"].asString)
        // The exception was created in this class, so the first stack frame sent names it.
        assertTrue(sent.getAsJsonArray("stacktrace").first().asString.startsWith(ErrorReportingTest::class.java.name))
    }

    @Test
    fun `a native crash from the exit reasons is sent once, then marked as reported`() = runBlocking {
        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        activityManager.addApplicationExitInfo(
            ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_CRASH_NATIVE).setDescription("SIGSEGV").setTimestamp(1_700_000_000_000L).build()
        )
        // An exit the app chose itself, not a crash. It must not lead to a request.
        activityManager.addApplicationExitInfo(
            ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_EXIT_SELF).setTimestamp(1_700_000_100_000L).build()
        )

        // Each run gets its own SupervisorJob, and joining its children waits for all of that
        // run's work. The second run therefore starts only after the first has finished sending
        // and marking.
        repeat(2) {
            val job = SupervisorJob()
            sender(CoroutineScope(Dispatchers.IO + job))()
            job.children.forEach { it.join() }
        }

        // single() requires exactly one request over both runs: the native crash once and the self
        // exit never.
        val sent = backend.requests("xmediator/error").single().json().getAsJsonObject("error_details")
        assertEquals("native", sent["component"].asString)
        assertEquals("SIGSEGV", sent["message"].asString)
        // The exit time of 1_700_000_000_000 ms arrives as 1_700_000_000, so event_timestamp is
        // sent in seconds.
        assertEquals(1_700_000_000L, sent["event_timestamp"].asLong)
    }
}
