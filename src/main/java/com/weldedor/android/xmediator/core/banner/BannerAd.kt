/*
 * Turns one loaded banner result into a shown ad and reports its impressions. In start, the banner
 * is marked ready, the load is reported, a show listener is installed and one of two impression
 * paths begins. One path uses an ImpressionNotifier from impressionNotifierFactory. The other uses
 * a viewability session from impressionTrackerFactory, whose result callback records the
 * impression through adNotifier and tells the banner's listener. Both sessions live in shared
 * fields that stopTracking resets and clears, and each start path calls it first. The init block
 * and destroy use the same autorefresh toggles to decide whether the adapter gets a load listener
 * and whether it outlives this object.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.useNetworkCallback
import com.drabenex.xmediator.core.domain.banner.AutoRefresh
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerLoadListener
import com.drabenex.xmediator.core.domain.banner.BannerShowListener
import com.drabenex.xmediator.core.domain.banner.BannerViewport
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionCallbacks
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionNotifier
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionNotifier2
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionResult
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionSessionFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionSessionFactory2
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionTrackerFactory2
import com.drabenex.xmediator.core.domain.banner.impressiontracking.LoadResultViewable
import com.drabenex.xmediator.core.domain.tracking.AdTracker
import com.drabenex.xmediator.core.domain.tracking.EventTracker2
import com.drabenex.xmediator.core.domain.tracking.TrackingDependencies
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * viewable may be null, and then no impression session is ever started; adapter is a var, but this
 * class only reads it and sets its listeners.
 */
internal class BannerAd(
    internal val banner: Banner,
    internal var adapter: BannerAdapter,
    private val viewable: BannerViewport?,
    private val loadResult: LoadResult2,
    private val adTypeLogger: AdTypeLogger,
    adNotifierProvider: TrackingDependencies,
    notifierService: EventTracker2,
    private val impressionTrackerFactory: ImpressionSessionFactory2 = ImpressionSessionFactory(),
    private val impressionNotifierFactory: ImpressionTrackerFactory2 = ImpressionTrackerFactory(adTypeLogger),
    adLifecycleFactory: AdLifecycleFactory
) {

    /**
     * The viewability session of the current show; every use goes through a safe call.
     */
    private var impressionTracker: ImpressionCallbacks? = null

    /**
     * Shared by both impression paths: trackImpressions hands it to the notifier factory, while
     * notifyImpression2 and the failure branch record events through it directly.
     */
    internal val adNotifier: AdTracker = AdTracker(
        LoadResultViewable(loadResult),
        adNotifierProvider.notifierService,
        adNotifierProvider.timeProvider,
        null,
        adNotifierProvider.adsEventsTracker,
    )

    /**
     * Becomes true in start and is never set back to false within this class.
     */
    var isReady = false
        private set

    /**
     * The value is pushed to the current impressionNotifier before it is stored, so a running
     * notifier sees later changes; with no notifier only the field changes.
     */
    var adSpace: String? = null
        set(value) {
            impressionNotifier?.adId = value
            field = value
        }

    /**
     * Holds no copy: reads and writes go to banner.listener, so whatever is set on the Banner is
     * what impressions, loads and network impressions are sent to.
     */
    var listener: Banner.Listener?
        get() = banner.listener
        set(value) {
            banner.listener = value
        }

    /**
     * Set by trackImpressions and cleared by stopTracking.
     */
    internal var impressionNotifier: ImpressionNotifier? = null

    /**
     * Forwards impressions from the notifier path, reading listener at call time, so an impression
     * that arrives while it is null is dropped.
     */
    private val impressionNotifierListener = object : ImpressionNotifier2 {
        override fun notifyImpression(data: ImpressionData) {
            listener?.onImpression(data)
        }
    }

    /**
     * Example: with the configuration toggle on and autoRefresh not Enabled, no load listener is
     * attached, even when the network specific toggle would allow it.
     */
    init {
        /*
         * When the autorefresh configuration toggle is enabled it is the single control for all networks.
         * Otherwise the network specific toggle decides.
         */
        if (XMediatorToggles.isNetworkAutorefreshConfigurationEnabled) {
            if (loadResult.adConfiguration.autoRefresh is AutoRefresh.Enabled) { // Only when autorefresh is on
                adapter.loadListener =
                    BannerLoadListener(
                        banner = banner,
                        adapter = adapter,
                        loadResult = loadResult,
                        adTypeLogger = adTypeLogger,
                        notifierService = notifierService,
                        lifecycleFactory = adLifecycleFactory,
                    )
            }
        } else if (XMediatorToggles.autorefreshNetworkSdkEnabled(loadResult.networkName.orEmpty())) { // Network specific toggle
            adapter.loadListener =
                BannerLoadListener(
                    banner = banner,
                    adapter = adapter,
                    loadResult = loadResult,
                    adTypeLogger = adTypeLogger,
                    notifierService = notifierService,
                    lifecycleFactory = adLifecycleFactory,
                )
        }
    }

    /**
     * The notifier is created and stored even when viewable is null; it is then never started and
     * only a warning is logged.
     */
    private fun trackImpressions(
        notifier: AdTracker,
    ) {
        stopTracking()

        impressionNotifier = impressionNotifierFactory.create(
            banner.uuid,
            loadResult,
            notifier
        )
        when (val nonNullViewable = viewable) {
            null -> XMediatorLogger.warning(Category.Banner, ::viewableMissingMessage)
            else -> {
                // adId is read from the banner here; changes made later go through the adSpace
                // setter.
                impressionNotifier?.adId = banner.adSpace
                impressionNotifier?.start(
                    nonNullViewable,
                    impressionNotifierListener,
                    adSpace,
                    adapter.networkImpressionAware
                )
            }
        }
    }

    /**
     * Any previous session is cleared before the checks, so a missing viewable leaves no tracking
     * running at all.
     */
    private fun startViewabilityTracking() {
        XMediatorLogger.debug(Category.Banner, ::viewabilityEnabledMessage)

        stopTracking()

        // A missing configuration does not turn tracking off; the default is used and a warning is
        // logged.
        val config = loadResult.viewabilityConfiguration ?: run {
            XMediatorLogger.warning(Category.Banner, ::viewabilityConfigNullMessage)
            ViewabilityConfiguration.DEFAULT
        }

        val nonNullViewable = viewable ?: run {
            XMediatorLogger.warning(Category.Banner, ::viewableNullMessage)
            return
        }

        impressionTracker = impressionTrackerFactory.createSession(banner.uuid, nonNullViewable, config)
        // Success records and reports the impression, then calls onNetworkImpression; failure is
        // logged, and an impression error with the failure code is recorded only when the toggle
        // allows it.
        impressionTracker?.setResultCallback { result ->
            when (result) {
                is ImpressionResult.Success -> {
                    adTypeLogger.log(Level.INFO, ::impressionSuccessMessage)
                    notifyImpression2(loadResult)
                    listener?.onNetworkImpression(loadResult.toLoadResult())
                }
                is ImpressionResult.ImpressionFailure -> {
                    adTypeLogger.log(Level.WARN) { impressionErrorMessage(result = result) }

                    if (XMediatorToggles.bannerImpressionErrorEnabled) {
                        // The ad unit id is set right before the event, so it carries the ad space
                        // as it is now.
                        adNotifier.setAdUnitId(adSpace)
                        adNotifier.trackImpressionError(ShowError.ShowFailed(result.code))
                    }
                }
            }
        }
    }

    /**
     * Listeners are detached first, so adapter callbacks can no longer reach this banner. Example
     * with the configuration toggle on: autoRefresh Enabled and reuseAdapter true keeps the
     * adapter alive; either autoRefresh off or reuseAdapter false destroys it.
     */
    fun destroy(reuseAdapter: Boolean = false) {
        adapter.showListener = null
        adapter.loadListener = null
        /*
         * When the autorefresh configuration toggle is enabled it is the single control for all networks.
         * Otherwise the network specific toggle decides.
         */
        if (XMediatorToggles.isNetworkAutorefreshConfigurationEnabled) {
           if (loadResult.adConfiguration.autoRefresh !is AutoRefresh.Enabled || !reuseAdapter) { // Destroy unless autorefresh is on and the adapter is reused
               adapter.destroy()
           }
        } else {
            if (!XMediatorToggles.autorefreshNetworkSdkEnabled(loadResult.networkName.orEmpty()) || !reuseAdapter) { // Network specific toggle
                adapter.destroy()
            }
        }
        // Runs whether or not the adapter was kept, so no impression session outlives this object.
        stopTracking()
    }

    /**
     * onLoaded is sent before the show listener and tracking are set up, and timing starts before
     * any impression session, so impression events are measured from this point.
     */
    fun start(perceivedLoad: Long?) {
        isReady = true
        listener?.onLoaded(loadResult.toLoadResult())

        adapter.showListener =
            BannerShowListener(
                banner = banner,
                bannerAd = this,
                loadResult = loadResult,
                adTypeLogger = adTypeLogger,
            )
        // perceivedLoad is stored as given, null included.
        adNotifier.sessionId = perceivedLoad
        // Uses the same time provider the tracker was built with, so later timestamps are on the
        // same clock.
        adNotifier.startTimeMillis = adNotifier.timeProvider.now()
        if (XMediatorToggles.bannerNetworkMissingImpression) {
            trackImpressions(adNotifier)
        } else {
            // Goes through the setter, so an impressionNotifier still set from an earlier start
            // also receives the banner's ad space.
            adSpace = banner.adSpace

            /*
             * If the network provides its own impression callback, rely on it
             * instead of the internal viewability tracking.
             */
            if (!loadResult.useNetworkCallback() || !adapter.networkImpressionAware) {
                startViewabilityTracking()
            }
        }
    }

    /**
     * The tracker's result is turned into ImpressionData; when from yields null, the event is
     * recorded but the listener is not called.
     */
    private fun notifyImpression2(j: LoadResult2) {
        adTypeLogger.log(Level.INFO) { impressionMessage(j) }
        adNotifier.setAdUnitId(adSpace)
        val s = adNotifier.trackImpression(null)
        ImpressionData.from(s, j.toLoadResult(), j.placementId, adSpace)?.let {
            listener?.onImpression(it)
        }
    }

    /**
     * After the first call both fields are null, so further calls do nothing.
     */
    internal fun stopTracking() {
        // If tracking is stopped while still pending, the session reports the impression as not
        // shown in time
        impressionTracker?.reset()
        impressionTracker = null

        impressionNotifier?.reset()
        impressionNotifier = null
    }

    /**
     * Called only from the failure branch, so the cast always succeeds.
     */
    private fun impressionErrorMessage(result: ImpressionResult): String {
        result as ImpressionResult.ImpressionFailure
        return """(lid:${loadResult.adLifecycle.lifecycleId}) Impression result error: code=${result.code}, message=${result.message}"""
    }

    private fun impressionMessage(j: LoadResult2): String =
        """(lid:${j.adLifecycle.lifecycleId}) Banner Impression - ${j.describeNetwork()} - AdSpace: $adSpace"""

    /**
     * These are passed as function references instead of strings, which leaves it to the logger to
     * decide when the text is built.
     */
    private companion object {
        fun viewabilityEnabledMessage(): String = "Banner viewability enabled"
        fun viewabilityConfigNullMessage(): String = "Banner viewability config is null, using default."
        fun viewableNullMessage(): String = "Viewable is null"
        fun impressionSuccessMessage(): String = "Impression result success."
        fun viewableMissingMessage(): String = "Viewable is null"
    }
}
