package com.drabenex.example

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds

/**
 * A screen as an app writes it: it starts the SDK when it opens and shows what the SDK answered;
 * its "Networks" button shows how each ad network's initialization went; "Interstitial" and
 * "Rewarded" load an ad of their placement through XMediatorAds and show it once loaded ("Cached
 * interstitial" one of the placement the init reply has the SDK keep ads ready for); "Banner" puts
 * a banner in the screen and loads it; "Purchase" reports an in-app purchase.
 */
class ExampleActivity : Activity() {
    private lateinit var log: TextView
    /**
     * Not private: the host programs click these buttons themselves rather than find them in the
     * view tree.
     */
    lateinit var networksButton: Button
    lateinit var interstitialButton: Button
    lateinit var cachedInterstitialButton: Button
    lateinit var rewardedButton: Button
    lateinit var purchaseButton: Button
    lateinit var bannerButton: Button
    private lateinit var screen: LinearLayout
    /**
     * Every line shown, in order. The host programs wait on the start of its entries, so changing
     * how a show() text begins can leave a host waiting forever.
     */
    val lines = mutableListOf<String>()
    /** The buttons' placements: these below, or those the intent names (extras "interstitial", "rewarded", "banner"). */
    private val interstitialPlacement by lazy { intent.getStringExtra("interstitial") ?: INTERSTITIAL_PLACEMENT }
    private val rewardedPlacement by lazy { intent.getStringExtra("rewarded") ?: REWARDED_PLACEMENT }
    private val bannerPlacement by lazy { intent.getStringExtra("banner") ?: BANNER_PLACEMENT }
    /** Placements to show once loaded; XMediatorAds loads each again by itself after its show. */
    private val toShow = mutableSetOf<String>()

    /**
     * Built once and shared by startWith and showNetworks, so the second initialize asks with the
     * same key and settings as the first.
     */
    private val settings = InitSettings.Builder()
        .setClientVersion("example-1.0")
        .setTest(true)
        .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log = TextView(this)
        networksButton = Button(this).apply {
            text = "Networks"
            setOnClickListener { showNetworks() }
        }
        interstitialButton = Button(this).apply {
            text = "Interstitial"
            setOnClickListener { loadAndShowInterstitial(interstitialPlacement) }
        }
        cachedInterstitialButton = Button(this).apply {
            text = "Cached interstitial"
            setOnClickListener { loadAndShowInterstitial(CACHED_INTERSTITIAL_PLACEMENT) }
        }
        rewardedButton = Button(this).apply {
            text = "Rewarded"
            setOnClickListener { loadAndShowRewarded() }
        }
        purchaseButton = Button(this).apply {
            text = "Purchase"
            setOnClickListener { trackPurchase() }
        }
        bannerButton = Button(this).apply {
            text = "Banner"
            setOnClickListener { loadBanner() }
        }
        screen = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(networksButton)
            addView(interstitialButton)
            addView(cachedInterstitialButton)
            addView(rewardedButton)
            addView(purchaseButton)
            addView(bannerButton)
            addView(log)
        }
        setContentView(screen)

        // The listeners below are added in the same onCreate, before any button can be clicked, so
        // every load a button asks for reaches them.
        XMediatorAds.startWith(this, APP_KEY, settings) { result ->
            show("XMediatorAds.startWith -> ${describe(result)}")
        }
        // One AdEvents per format. The lambda is what showing means for that format; the rewarded
        // one also names an ad space.
        XMediatorAds.interstitial.addListener(AdEvents("Interstitial") { XMediatorAds.interstitial.show(it, this) })
        XMediatorAds.rewarded.addListener(AdEvents("Rewarded") { XMediatorAds.rewarded.show(it, this, "example-screen") })
        XMediatorAds.banner.addListener(BannerEvents())
        // What the app knows of its user goes out with every ad request from here on.
        XMediatorAds.userProperties = UserProperties(userId = "example-user")
        XMediatorAds.consentInformation = ConsentInformation(hasUserConsent = true)
        show("XMediatorAds.userProperties -> userId ${XMediatorAds.userProperties.userId}; " +
            "cmpProvider -> privacy form available ${XMediatorAds.cmpProvider.isPrivacyFormAvailable(this)}")
    }

    /**
     * Asking again with the same key answers at once with the stored result, and with the
     * networks' results once they have all answered.
     */
    private fun showNetworks() {
        XMediatorSdk.initialize(
            this,
            APP_KEY,
            settings,
            { result -> show("XMediatorSdk.initialize again -> ${describe(result)}") },
            { mediation -> show("MediationResult -> ${describe(mediation)}") },
        )
    }

    private fun loadAndShowInterstitial(placementId: String) {
        // Marked before the load, so even an onLoaded that comes at once finds it. As a set, two
        // clicks before the load mark it once, and the ad shows once.
        toShow += placementId
        XMediatorAds.interstitial.load(placementId)
    }

    private fun loadAndShowRewarded() {
        toShow += rewardedPlacement
        XMediatorAds.rewarded.load(rewardedPlacement)
    }

    /**
     * The banner loads when created; its view goes in the screen; once loaded, it refreshes itself.
     */
    private fun loadBanner() {
        XMediatorAds.banner.create(bannerPlacement, Banner.Size.Phone)
        XMediatorAds.banner.setAdSpace(bannerPlacement, "example-top")
        // Above the log, which grows, so the banner stays on screen.
        val view = XMediatorAds.banner.getView(bannerPlacement)
        // A second click creates the banner again. Its view is added only while it has no parent,
        // since Android throws when a view with a parent is added again. The index of log puts it
        // just above the log.
        if (view?.parent == null) screen.addView(view, screen.indexOfChild(log))
    }

    private fun trackPurchase() {
        val purchase = PurchaseEvent(4.99, "EUR", "gems-100", "100 gems")
        XMediatorAds.eventTracker.track(purchase)
        show("XMediatorAds.eventTracker.track -> $purchase")
    }

    /**
     * Prints each callback of a format's ads; shows an ad once it has loaded if its button asked for it.
     */
    private inner class AdEvents(private val format: String, private val showAd: (placementId: String) -> Unit) :
        InterstitialAds.Listener, RewardedAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) {
            show("$format $placementId loaded -> ${describe(loadResult)}")
            // remove is true only for a placement a button marked. So the reload XMediatorAds
            // makes after a show is printed but not shown: one click, one show.
            if (toShow.remove(placementId)) showAd(placementId)
        }

        override fun onShowed(placementId: String) = show("$format $placementId showed")

        override fun onImpression(placementId: String, impressionData: ImpressionData) =
            show("$format $placementId impression -> ${impressionData.adNetwork}, ecpm ${impressionData.ecpm}, ad space ${impressionData.adSpace}")

        override fun onClicked(placementId: String) = show("$format $placementId clicked")

        override fun onEarnedReward(placementId: String) = show("$format $placementId earned reward")

        override fun onDismissed(placementId: String) = show("$format $placementId dismissed")

        override fun onFailedToShow(placementId: String, showError: ShowError) =
            show("$format $placementId failed to show -> ${showError.message}")
    }

    private inner class BannerEvents : BannerAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) = show("Banner $placementId loaded -> ${describe(loadResult)}")

        override fun onImpression(placementId: String, impressionData: ImpressionData) =
            show("Banner $placementId impression -> ${impressionData.adNetwork}, ecpm ${impressionData.ecpm}, ad space ${impressionData.adSpace}")

        override fun onClicked(placementId: String) = show("Banner $placementId clicked")
    }

    /**
     * The SDK may answer on a background thread, so the screen is updated on the main thread.
     */
    private fun show(line: String) = runOnUiThread {
        lines += line
        log.append(line + "\n")
        println(line)
    }

    /**
     * An error prints its own class name, so each kind of init error shows as itself.
     */
    private fun describe(result: InitResult) = when (result) {
        is InitResult.Success -> "Success(sessionId=${result.sessionId})"
        is InitResult.Error -> "${result::class.simpleName}(code=${result.errorCode}, message=${result.message})"
    }

    /**
     * One entry per network, e.g. "a: initialized, b: failed (…)". An empty list gives an empty
     * string.
     */
    private fun describe(result: MediationResult) = result.networks.joinToString(", ") { network ->
        when (network) {
            is NetworkInitResult.Success -> "${network.name}: initialized"
            is NetworkInitResult.Failure -> "${network.name}: failed (${network.error})"
        }
    }

    /**
     * E.g. "[a: filled, b: not tried]". A result with no instances prints "[]".
     */
    private fun describe(result: LoadResult) = result.instances.joinToString(", ", "[", "]") { instance ->
        when (instance) {
            is InstanceResult.Success -> "${instance.information.name}: filled"
            is InstanceResult.Failure -> "${instance.information.name} (${instance.information.classname}): ${instance.error.message}"
            is InstanceResult.Unused -> "${instance.information.name}: not tried"
        }
    }

    /**
     * APP_KEY is also read by the debugging-suite host, which waits for the app info screen to
     * show it.
     */
    companion object {
        const val APP_KEY = "demoorg-demoapp-android"
        const val INTERSTITIAL_PLACEMENT = "itt-main"
        const val CACHED_INTERSTITIAL_PLACEMENT = "itt-cached"
        const val REWARDED_PLACEMENT = "rew-main"
        const val BANNER_PLACEMENT = "ban-main"
    }
}
