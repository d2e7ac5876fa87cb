/*
 * Robolectric tests of the interstitial ad repository against the shared AdBackend. Every test
 * starts the SDK through startSdk, which initializes it only once per JVM, and waits until the
 * interstitial cache holds its two ads. The tests then load and show through the public
 * Interstitial API and inject failures or lifecycle events. They judge the repository by the
 * waterfall requests the backend recorded for a placement and by the cache's contents. Backend
 * faults are cleared in finally blocks so they never reach later tests. startSdk is internal, so
 * the other test class in this package shares it.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.utils.HostSupplier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The stand-in backend's init reply keeps two ads ready for the interstitial placement
 * "itt-cached" (ar.itt: min 2); "itt-main" is not in it.
 */
@RunWith(RobolectricTestRunner::class)
class AdRepositoryTest {
    private val backend = AdBackend.shared()
    private lateinit var activity: Activity
    private val cache get() = AdCacheServiceFactory.getOrCreate(AdTarget.interstitial)

    @Before
    fun initialize() {
        activity = startSdk(backend)
        // Each test starts (and ends) with the repository settled: work still in flight when a
        // test ends would be cut off with the main looper's queue.
        await { cache.size() == 2 }
    }

    @Test
    fun `the configured placement is preloaded after init`() {
        // At least two, not exactly: the backend's request log is kept for the JVM, so refills
        // from earlier tests also count.
        assertTrue(waterfalls("itt-cached") >= 2)
        assertTrue(cache.getAll().all { it.cacheAdInfo.placementId == "itt-cached" })
    }

    @Test
    fun `a load of the configured placement is served from the cache and shows its ad`() {
        val requests = waterfalls("itt-cached")
        val listener = Listener()
        val interstitial = Interstitial.create("itt-cached").also { it.listener = listener }
        interstitial.load()
        await { listener.loaded != null }
        // Same count: the load was served from the cache without a waterfall.
        assertEquals(requests, waterfalls("itt-cached"))
        interstitial.show(activity)
        await { listener.dismissed }
        assertTrue(listener.showed)
        // Waits for the refill so the next test starts settled.
        await { cache.size() == 2 }
    }

    @Test
    fun `a shown ad is replaced by a new waterfall whose request reports what the cache holds`() {
        val requests = waterfalls("itt-cached")
        loadAndShow("itt-cached")
        await { cache.size() == 2 }
        // Exactly one more waterfall, replacing the single ad shown.
        assertEquals(requests + 1, waterfalls("itt-cached"))
        val request = backend.requests("xmediator/waterfall").last { it.header("x3m-placement-id") == "itt-cached" }.json()!!
        // With one of the two ads shown, the replacement request is expected to report 1 in both
        // of these fields.
        assertEquals(request.toString(), 1, request.getAsJsonObject("cache").getAsJsonObject("ar").get("s").asInt)
        assertEquals(request.toString(), 1, request.getAsJsonObject("sns").getAsJsonObject("ar").getAsJsonObject("itt").get("co").asInt)
    }

    @Test
    fun `an ad no longer ready is dropped at show, the next one shown and the cache filled again`() {
        // Takes one ad out, destroys its adapter so it is no longer ready, and puts it back.
        val expired = cache.pop()!!.also { it.cacheLoadInfo.adapter.destroy() }
        cache.add(expired)
        val listener = loadAndShow("itt-cached")
        assertTrue(listener.showed)
        await { cache.size() == 2 }
        // Matched on both cacheAdInfo and load result, so a fresh ad for the same placement does
        // not count as the expired one.
        assertFalse(cache.getAll().any { it.cacheAdInfo == expired.cacheAdInfo && it.internalLoadResult == expired.cacheLoadInfo.internalLoadResult })
    }

    @Test
    fun `a show with no ad still ready fails and the cache is filled again`() {
        // Both cached ads are destroyed and put back, so the show finds none ready.
        List(2) { cache.pop()!!.also { it.cacheLoadInfo.adapter.destroy() } }.forEach { cache.add(it) }
        val listener = loadAndShow("itt-cached")
        assertFalse(listener.showed)
        assertEquals(ShowError.ShowFailed(errorName = "placeholder"), listener.showFailed)
        await { cache.size() == 2 }
    }

    @Test
    fun `a placement outside the config loads through its own waterfall and leaves the cache alone`() {
        // A snapshot, compared by list equality after the other placement's load.
        val cached = cache.getAll()
        val requests = waterfalls("itt-main")
        val listener = Listener()
        Interstitial.create("itt-main").also { it.listener = listener }.load()
        // Either outcome will do; only the waterfall count and the untouched cache matter.
        await { listener.loaded != null || listener.failed != null }
        assertEquals(requests + 1, waterfalls("itt-main"))
        assertEquals(cached, cache.getAll())
    }

    @Test
    fun `a failed fill is run again after the retry policy's delay`() {
        // The next waterfall request gets a 500, so the refill after the show fails once and the
        // second try succeeds.
        backend.fail("xmediator/waterfall", 500, 1)
        try {
            val requests = waterfalls("itt-cached")
            loadAndShow("itt-cached")
            await { waterfalls("itt-cached") == requests + 1 }
            // Wall-clock time, taken once the failed request has been seen.
            val failedAt = System.currentTimeMillis()
            await { cache.size() == 2 }
            assertTrue(System.currentTimeMillis() - failedAt >= 2_800)
            assertEquals(requests + 2, waterfalls("itt-cached"))
        } finally {
            // Cleared even if an assertion fails, or later tests would meet the fault.
            backend.clearFaults()
        }
    }

    @Test
    fun `a retry waits while the app is in the background`() {
        // The cast lets the test move the process lifecycle by hand.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        backend.fail("xmediator/waterfall", 500, 1)
        try {
            val requests = waterfalls("itt-cached")
            loadAndShow("itt-cached")
            await { waterfalls("itt-cached") == requests + 1 }
            MainLooper.runFor(1_000)
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            // Five seconds in all, longer than the delay the previous test waits for, yet no retry
            // is sent while paused.
            MainLooper.runFor(4_000)
            assertEquals(requests + 1, waterfalls("itt-cached"))
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
            // Resuming lets the held retry run.
            await { cache.size() == 2 }
            assertEquals(requests + 2, waterfalls("itt-cached"))
        } finally {
            backend.clearFaults()
        }
    }

    private fun loadAndShow(placementId: String): Listener {
        val listener = Listener()
        val interstitial = Interstitial.create(placementId).also { it.listener = listener }
        interstitial.load()
        await { listener.loaded != null }
        interstitial.show(activity)
        // Returns on either end of the show, so callers can test both a shown ad and a failed
        // show.
        await { listener.dismissed || listener.showFailed != null }
        return listener
    }

    private fun waterfalls(placementId: String) =
        backend.requests("xmediator/waterfall").count { it.header("x3m-placement-id") == placementId }

    private fun await(condition: () -> Boolean) = MainLooper.runUntil(20_000, condition)

    /**
     * Keeps the latest value each callback reported.
     */
    private class Listener : Interstitial.Listener {
        var loaded: LoadResult? = null
        var failed: LoadError? = null
        var showed = false
        var dismissed = false
        var showFailed: ShowError? = null
        override fun onLoaded(loadResult: LoadResult) { loaded = loadResult }
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { failed = loadError }
        override fun onShowed() { showed = true }
        override fun onDismissed() { dismissed = true }
        override fun onFailedToShow(showError: ShowError) { showFailed = showError }
    }

}

/**
 * A file-level flag, so both test classes in this package share one SDK initialization per JVM.
 */
private var sdkStarted = false

/**
 * An activity of the app in the foreground (Robolectric starts no process lifecycle of its own);
 * the first call of the JVM initializes the SDK against the stand-in, after [beforeInit].
 */
internal fun startSdk(backend: AdBackend, beforeInit: () -> Unit = {}): Activity {
    // Set on every call, not just the first, so the SDK's requests always reach this backend.
    HostSupplier.host = backend.baseUrl()
    (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
    // setup() drives the new activity through create, start and resume.
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    if (!sdkStarted) {
        beforeInit()
        var result: InitResult? = null
        XMediatorSdk.initialize(activity, "demoorg-demoapp-android", initCallback = { result = it })
        MainLooper.runUntil(20_000) { result != null }
        // When init did not succeed, the result's text becomes the failure message.
        assertTrue(result.toString(), result is InitResult.Success)
        sdkStarted = true
    }
    return activity
}
