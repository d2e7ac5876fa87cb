/*
 * Tests the event pipeline from DependencyContainer.createEventTracker to the backend's
 * xmediator/events posts and to the event viewer. Each test initializes the container against the
 * shared AdBackend, swaps InitializationState.trackingState for its own batch configuration, and
 * feeds one InternalLoadResult built by loadResult. It then polls the backend with awaitTrue,
 * because posts are sent asynchronously. Posts may also carry other tests' events, so each test
 * finds its own by waterfall id. Process-wide state is saved and put back in finally.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.banner.AutoRefresh
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.entities.MediationNetworkMapping
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import com.drabenex.xmediator.core.domain.waterfall.entities.result.PhaseType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlin.time.Duration.Companion.milliseconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventBatchingTest {
    /**
     * The single adapter result listed as the load's winner. Its instance id al-itt-1 is checked
     * in the posted event's winning_instance.
     */
    private val winner = AdapterLoadResult2.AdapterInfo(
        InternalInstanceInformation("al-itt-1", "AppLovin", "AppLovinClass", MediationKey.X3M, false, 4.5f, null, null, 1),
        120.milliseconds, null, "creative-1", 4.5f, MediationNetworkMapping("AppLovin", emptyMap()),
    )

    /**
     * Every field is fixed (placement itt-main, lifecycle lc-1) except the waterfall id, which
     * lets each test tell its own events apart.
     */
    private fun loadResult(waterfallId: String = "wf-1") = InternalLoadResult(
        "itt-main", waterfallId, listOf(winner), emptyList(), AdLifecycle("lc-1", 1, TimeProvider(), null),
        emptyMap(), emptyMap(), CustomProperties(), null, AdConfiguration(AutoRefresh.default, null), null,
        PhaseType.BASIC, PhaseType.FAST, AdType.INTERSTITIAL, WaterfallInfo(),
    )

    /**
     * Polls every 20 ms for up to 15 s of wall time, then asserts. A timeout therefore fails the
     * test instead of hanging it.
     */
    private fun awaitTrue(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(done())
    }

    @Test
    fun `a matched request is shown in the event viewer and posted to xmediator events, and a batch that fails is sent again`() {
        val backend = AdBackend.shared()
        HostSupplier.host = backend.baseUrl()
        val tracking = InitializationState.trackingState
        val toggles = XMediatorToggles.all
        try {
            DependencyContainer.initialize(RuntimeEnvironment.getApplication(), "demoorg-demoapp-android", InitSettings())
            // The event viewer keeps events on a test device with its toggle on.
            XMediatorToggles.setInternalToggles(toggles + "debugging_suite_event_viewer_enabled")
            // Called inside runBlocking. The finally block sets it back to false.
            runBlocking { DependencyContainer.dataStoreProvider.trackInitialization(TestDeviceSettings(true)) }
            // No sampling. The batch configuration's event list names MatchedRequest, the event
            // that trackLoadResult is checked for below.
            InitializationState.trackingState = TrackingConfig(null, BatchNotifierConfiguration(listOf(RequestMatchStatus.MatchedRequest), 10, 300L, false))
            val before = backend.requests("xmediator/events").size
            // Other tests' events may share the batches: this one is found by its waterfall id.
            fun postsWithIt() = backend.requests("xmediator/events").drop(before).map { it.json() }.filter { post ->
                post.getAsJsonArray("events").any { it.asJsonObject["waterfall_id"].asString == "wf-1" }
            }
            // The backend still records the failed posts, so postsWithIt finds them and the first
            // one is kept for the id comparison.
            backend.fail("xmediator/events", 500, -1)

            DependencyContainer.createEventTracker("itt-main", AdType.INTERSTITIAL, "uuid-1").trackLoadResult(loadResult())

            awaitTrue { postsWithIt().isNotEmpty() }
            // Counts the failed posts so far. After the faults are cleared, the next wait needs
            // one more post, which is the resend.
            val failedPosts = postsWithIt().size
            backend.clearFaults()
            awaitTrue { postsWithIt().size > failedPosts }
            // Takes one wf-1 event from each post. single fails if a post carries it twice.
            val events = postsWithIt().map { post -> post.getAsJsonArray("events").map { it.asJsonObject }.single { it["waterfall_id"].asString == "wf-1" } }
            val failed = events.first()
            val sent = events.last()
            // The failed post and the later one carry the same event id, so the resend reuses the
            // queued event rather than building a new one.
            assertEquals(failed["id"], sent["id"])
            assertEquals("matched_request", sent["name"].asString)
            assertEquals("itt-main", sent["placement_id"].asString)
            assertEquals("al-itt-1", sent.getAsJsonObject("winning_instance")["id"].asString)
            assertEquals("demoorg-demoapp-android", postsWithIt().last().getAsJsonObject("app")["app_key"].asString)
            // The viewer groups by placement, and uuid-1 is the id given to createEventTracker.
            val viewed = runBlocking { DependencyContainer.eventViewerRepository.getPlacementDetails("itt-main").first() }.single { it.uuid == "uuid-1" }.events
            assertEquals(listOf(ViewerEvent.Type.MatchedRequest), viewed.map { it.type })
            assertEquals("lc-1", viewed.single().lifecycleId)
        } finally {
            backend.clearFaults()
            InitializationState.trackingState = tracking
            XMediatorToggles.setInternalToggles(toggles)
            runBlocking { DependencyContainer.dataStoreProvider.trackInitialization(TestDeviceSettings(false)) }
        }
    }

    @Test
    fun `an ad type's sampling list keeps out the events it does not name, a type without a list sends them all`() {
        val backend = AdBackend.shared()
        HostSupplier.host = backend.baseUrl()
        val tracking = InitializationState.trackingState
        try {
            DependencyContainer.initialize(RuntimeEnvironment.getApplication(), "demoorg-demoapp-android", InitSettings())
            // The second slot is the one this test checks for interstitials, and it lists only
            // Impression, so the interstitial tracker's matched request is dropped. The rewarded
            // tracker's slot is null, so its event is sent.
            val sampling = EventsSampling(null, listOf(RequestMatchStatus.Impression), null, null)
            InitializationState.trackingState = TrackingConfig(sampling, BatchNotifierConfiguration(listOf(RequestMatchStatus.MatchedRequest), 10, 300L, false))
            val before = backend.requests("xmediator/events").size
            fun postedWaterfalls() = backend.requests("xmediator/events").drop(before)
                .flatMap { post -> post.json().getAsJsonArray("events").map { it.asJsonObject["waterfall_id"].asString } }

            DependencyContainer.createEventTracker("itt-main", AdType.INTERSTITIAL, "uuid-2").trackLoadResult(loadResult("wf-sampled-out"))
            DependencyContainer.createEventTracker("itt-main", AdType.REWARDED, "uuid-3").trackLoadResult(loadResult("wf-sampled-in"))

            awaitTrue { "wf-sampled-in" in postedWaterfalls() }
            // After the kept event arrives, one more second passes, so a dropped event sent in a
            // later batch would show up before its absence is asserted.
            Thread.sleep(1_000)
            assertFalse("wf-sampled-out" in postedWaterfalls())
        } finally {
            InitializationState.trackingState = tracking
        }
    }
}
