/*
 * Boots XMediatorSdk in a Robolectric activity against the backend from AdBackend.shared(). The
 * constructor points HostSupplier at that backend, brings the process to the foreground, stores
 * additional consent and, for LevelPlay, swaps the partner list. It then pumps MainLooper until
 * both init callbacks have fired, so the helpers can be called straight after construction. Each
 * helper loads one ad, shows it when ready, and returns the AdEvents that recorded its callbacks.
 * A logger added once to the ironSource logger manager feeds sdkCalls, which the tests read as the
 * SDK's call log.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.preference.PreferenceManager
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.utils.HostSupplier
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager
import com.ironsource.mediationsdk.logger.b
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric

/**
 * An app on the SDK against the stand-in backend. ironSource and LevelPlay share one SDK: the
 * backend's partners name IronSource, or LevelPlay in its place for [partner] "LevelPlay". [sdkCalls] is what the app's SDK told
 * the stand-in ironSource/LevelPlay SDK, in order.
 */
class StandInApp(partner: String, settings: InitSettings = InitSettings()) {
    val backend: AdBackend = AdBackend.shared()
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    var mediation: MediationResult? = null

    init {
        HostSupplier.host = backend.baseUrl()
        // The app's process in the foreground (a banner's impression is counted by viewability).
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // The user's additional consent, as a CMP stores it: vendor 2 (the partners' ac_vendor_id) consented.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_AddtlConsent", "2~2").commit()
        val partners = backend.config().getAsJsonArray("partners")
        // The && short-circuits, so IronSource entries are removed only for LevelPlay, and
        // levelplay_partners are added only when an IronSource entry was actually removed; a list
        // with none left is not given them twice.
        if (partner == "LevelPlay" && partners.removeAll { it.asJsonObject["name"].asString == "IronSource" }) {
            partners.addAll(backend.config().getAsJsonArray("levelplay_partners"))
        }
        var initialized: InitResult? = null
        XMediatorSdk.initialize(activity, "demoorg-demoapp-android", settings, { initialized = it }) { mediation = it }
        // Both callbacks must have fired, because the tests read mediation's network results right
        // after construction.
        MainLooper.runUntil { initialized != null && mediation != null }
    }

    fun interstitial(placementId: String) = AdEvents().also { events ->
        val ad = Interstitial.create(placementId)
        ad.listener = events
        ad.load()
        // The first event is the load outcome, and show is attempted only if isReady; otherwise
        // the list ends with that load event.
        MainLooper.runUntil { events.list.isNotEmpty() }
        if (ad.isReady()) {
            ad.show(activity)
            MainLooper.runUntil { events.list.last().let { it == "dismissed" || it.startsWith("failedToShow") } }
        }
    }

    fun rewarded(placementId: String) = AdEvents().also { events ->
        val ad = Rewarded.create(placementId)
        ad.listener = events
        ad.load()
        MainLooper.runUntil { events.list.isNotEmpty() }
        if (ad.isReady()) {
            ad.show(activity)
            MainLooper.runUntil { events.list.last().let { it == "dismissed" || it.startsWith("failedToShow") } }
        }
    }

    /** A banner in the screen: the stand-in banners show (and are clicked) once on screen. */
    fun banner(placementId: String) = AdEvents().also { events ->
        val banner = Banner.create(placementId, Banner.Size.Phone)
        banner.listener = events
        activity.setContentView(FrameLayout(activity).apply { addView(banner.view) })
        banner.load()
        // The helper waits for the impression rather than the load, then keeps the looper running
        // a little longer, so later callbacks such as the click are recorded before destroy.
        MainLooper.runUntil { events.list.any { it.startsWith("impression") || it.startsWith("failedToLoad") } }
        MainLooper.runFor(200)
        banner.destroy()
    }

    companion object {
        /**
         * Held in the companion object, it is shared by every StandInApp in the process and is not
         * reset by the constructor, so tests look for entries by membership or by the first match.
         */
        val sdkCalls = CopyOnWriteArrayList<String>()

        init {
            // The companion init runs once, when the class is first used, so this logger is added
            // once, and every message it receives is appended in arrival order.
            IronSourceLoggerManager.getLogger().addLogger(b({ _, message, _ -> sdkCalls += message }, 0))
        }
    }
}

/** The callbacks an app gets from an ad, in order. */
class AdEvents : Interstitial.Listener, Rewarded.Listener, Banner.Listener {
    /**
     * A CopyOnWriteArrayList, so callbacks on any thread can append while a runUntil condition
     * reads the list.
     */
    val list = CopyOnWriteArrayList<String>()
    var loadResult: LoadResult? = null

    override fun onLoaded(loadResult: LoadResult) {
        this.loadResult = loadResult
        // The id comes from the success result's information; it is written as the text null when
        // there is no success result.
        list += "loaded(${loadResult.successResultOrNull()?.information?.id})"
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        this.loadResult = loadResult
        list += "failedToLoad(${loadError.message})"
    }

    override fun onShowed() { list += "showed" }
    override fun onImpression(impressionData: ImpressionData) { list += "impression(${impressionData.adNetwork}, ${impressionData.adSpace})" }
    override fun onNetworkImpression(loadResult: LoadResult) { list += "networkImpression" }
    override fun onClicked() { list += "clicked" }
    override fun onEarnedReward() { list += "earnedReward" }
    override fun onDismissed() { list += "dismissed" }
    override fun onFailedToShow(showError: ShowError) { list += "failedToShow(${showError.message})" }
}
