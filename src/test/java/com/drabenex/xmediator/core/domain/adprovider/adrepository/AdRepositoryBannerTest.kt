package com.drabenex.xmediator.core.domain.adprovider.adrepository

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.utils.HostSupplier
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * With the banner toggle on, a reply whose ar block names ban-main keeps a phone banner ready.
 */
@RunWith(RobolectricTestRunner::class)
class AdRepositoryBannerTest {
    private val backend = AdBackend.shared()

    @Test
    fun `a banner placement in the config is loaded from the ads kept ready`() {
        val init = backend.config().getAsJsonObject("init")
        init.getAsJsonArray("toggles").add("ad_repository_banner_enabled")
        init.getAsJsonObject("ar").add("ban", JsonParser.parseString(
            """{"min": 1, "max": 1, "eager_placements": [{"id": "ban-main"}], "retry": {"initial_delay_millis": 3000, "limit": 4, "base": 2}}"""))
        HostSupplier.host = backend.baseUrl()
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result: InitResult? = null
        XMediatorSdk.initialize(activity, "demoorg-demoapp-android", initCallback = { result = it })
        val cache = AdCacheServiceFactory.getOrCreate(AdTarget.phone)
        MainLooper.runUntil(20_000) { result != null && cache.size() == 1 }
        assertEquals(1, waterfalls())

        var loaded: LoadResult? = null
        val banner = Banner.create("ban-main", Banner.Size.Phone)
        banner.listener = object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) { loaded = loadResult }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {}
            override fun onImpression(impressionData: ImpressionData) {}
            override fun onClicked() {}
        }
        activity.setContentView(FrameLayout(activity).also { it.addView(banner.view) })
        banner.load()
        MainLooper.runUntil { loaded != null }
        assertEquals(1, waterfalls())
        assertEquals(0, cache.size())
        assertNotNull(((banner.view as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0))
        banner.destroy()
    }

    private fun waterfalls() = backend.requests("xmediator/waterfall").count { it.header("x3m-placement-id") == "ban-main" }
}
