/*
 * Robolectric tests of ad repository placements declared in the init reply's ar block: one eager
 * banner placement for the phone target and one lazy rewarded placement, both with min and max 1
 * and the same retry block. Setup adds them and the banner toggle to the backend's config JSON
 * inside startSdk's pre-init hook, then waits for the phone cache to hold one banner. Each test
 * loads through the public Banner or Rewarded API and checks the waterfall requests the backend
 * recorded for the placement and the ads held by the matching AdTarget cache.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A reply whose ar block has, besides itt-cached, a phone banner placement (with the banner toggle
 * on) and a lazy rewarded placement.
 */
@RunWith(RobolectricTestRunner::class)
class AdRepositoryConfigTest {
    private val backend = AdBackend.shared()
    private lateinit var activity: Activity
    /**
     * A getter, so each access asks AdCacheServiceFactory again for the service of AdTarget.phone.
     */
    private val bannerCache get() = AdCacheServiceFactory.getOrCreate(AdTarget.phone)

    @Before
    fun initialize() {
        activity = startSdk(backend) {
            val init = backend.config().getAsJsonObject("init")
            init.getAsJsonArray("toggles").add("ad_repository_banner_enabled")
            // One retry fragment is spliced into both placement blocks, so they share the same
            // policy.
            val retry = """"retry": {"initial_delay_millis": 3000, "limit": 4, "base": 2}"""
            init.getAsJsonObject("ar").add("ban", JsonParser.parseString("""{"min": 1, "max": 1, "eager_placements": [{"id": "ban-main"}], $retry}"""))
            init.getAsJsonObject("ar").add("rew", JsonParser.parseString("""{"min": 1, "max": 1, "lazy_placements": [{"id": "rew-main"}], $retry}"""))
        }
        // The ar block's start has run once the banner is kept ready.
        if (!preloaded) MainLooper.runUntil(20_000) { bannerCache.size() == 1 }
        // The flag lives in the companion object, which outlives the per-test instances JUnit
        // creates, so only the first test's setup waits for the preload.
        preloaded = true
    }

    @Test
    fun `a banner placement in the config is loaded from the ads kept ready`() {
        // The preload at init ran exactly one waterfall for the banner placement, since max is 1.
        assertEquals(1, waterfalls("ban-main"))
        var loaded: LoadResult? = null
        val banner = Banner.create("ban-main", Banner.Size.Phone)
        banner.listener = object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) { loaded = loadResult }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {}
        }
        activity.setContentView(FrameLayout(activity).also { it.addView(banner.view) })
        banner.load()
        MainLooper.runUntil { loaded != null }
        // Still one: the load took the kept banner instead of running a new waterfall.
        assertEquals(1, waterfalls("ban-main"))
        assertEquals(0, bannerCache.size())
        // The ad's view was attached two levels down inside the banner's own view.
        assertNotNull(((banner.view as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0))
        banner.destroy()
    }

    @Test
    fun `a lazy placement is not preloaded and fills once an ad is asked for it`() {
        // Lazy: init ran no waterfall for this placement.
        assertEquals(0, waterfalls("rew-main"))
        var loaded: LoadResult? = null
        val rewarded = Rewarded.create("rew-main")
        rewarded.listener = object : Rewarded.Listener {
            override fun onLoaded(loadResult: LoadResult) { loaded = loadResult }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {}
            override fun onShowed() {}
            override fun onDismissed() {}
            override fun onFailedToShow(showError: ShowError) {}
            override fun onEarnedReward() {}
        }
        rewarded.load()
        MainLooper.runUntil { loaded != null }
        assertEquals(1, waterfalls("rew-main"))
        assertEquals(1, AdCacheServiceFactory.getOrCreate(AdTarget.rewarded).size())
    }

    /**
     * Counts across the whole JVM, since the backend is shared by every test class.
     */
    private fun waterfalls(placementId: String) =
        backend.requests("xmediator/waterfall").count { it.header("x3m-placement-id") == placementId }

    private companion object {
        var preloaded = false
    }
}
