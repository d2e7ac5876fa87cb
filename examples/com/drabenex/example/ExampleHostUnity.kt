/*
 * Plays a Unity game's side of the SDK under Robolectric: every proxy call runs on a single
 * "UnityMain" thread through unity(), while the test thread keeps Android's main looper running
 * until the call returns. The listener classes append each callback to lines, and waitFor and
 * waitForValue pump the main looper until an expected line or value shows up, so each step starts
 * only after the previous one has answered. The newer placement-keyed proxies go first, then the
 * older handle-based ones, both banner proxies, the CMP proxy and the advertising id fetcher, all
 * on one AdBackend and one plain activity.
 */
package com.drabenex.example

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.android.xmediator.unityproxy.banner.BannerProxy
import com.drabenex.android.xmediator.unityproxy.banner.UnityBannerListener
import com.drabenex.android.xmediator.unityproxy.cmp.CMPProviderProxy
import com.drabenex.android.xmediator.unityproxy.cmp.UnityShowPrivacyFormCallback
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InAppPurchaseSummaryDto
import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.MediationResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.android.xmediator.unityproxy.initialize.UnityMediationCallback
import com.drabenex.android.xmediator.unityproxy.initialize.XMediatorSdkProxy
import com.drabenex.android.xmediator.unityproxy.interstitial.InterstitialProxy
import com.drabenex.android.xmediator.unityproxy.rewarded.RewardedProxy
import com.drabenex.android.xmediator.unityproxy.rewarded.UnityRewardedListener
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.lorsanix.android.AdvertisingIdCallback
import com.lorsanix.android.AdvertisingIdFetcher
import com.unity3d.player.UnityPlayer
import com.weldedor.android.xmediator.unityproxy.XMediatorAdsProxy
import com.weldedor.android.xmediator.unityproxy.banner.BannerAdsProxy
import com.weldedor.android.xmediator.unityproxy.banner.UnityBannerAdsListener
import com.weldedor.android.xmediator.unityproxy.fullscreen.InterstitialAdsProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.RewardedAdsProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.UnityRewardedAdsListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * What a Unity game does with the SDK: its scripts call the proxies from Unity's own thread (not
 * Android's main thread) and implement the listener interfaces; each callback prints what came
 * back. The game's activity is a plain one, as Unity's player activity is to the SDK.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostUnity {
    /**
     * One thread for all proxy calls, so they run in order and never on the main looper, as calls
     * from Unity's scripts do.
     */
    private val unityThread = Executors.newSingleThreadExecutor { Thread(it, "UnityMain") }
    /**
     * Callbacks append from the SDK's threads while the test thread scans the list in its waits,
     * so the list must take both at once.
     */
    private val lines = CopyOnWriteArrayList<String>()

    @Test
    fun start() {
        val backend = AdBackend.shared()
        // Set before the first proxy call so the SDK's requests go to the AdBackend.
        HostSupplier.host = backend.baseUrl()
        // Stands for a previous session's reply: the toggle-gated services are chosen before this one's.
        XMediatorToggles.setInternalToggles(backend.config().getAsJsonObject("init").getAsJsonArray("toggles").map { it.asString }.toSet())
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The plain activity becomes Unity's current activity before any proxy call, as Unity's
        // player would set it.
        UnityPlayer.currentActivity = activity

        // The newer proxies (XMediatorAds).
        val settings = InitSettingsDto(true, false, "unity-example-1.0", arrayOf(INTERSTITIAL, REWARDED, BANNER), null, null)
        // The wait ends on the line InitEvents prints under this call's name once init answers.
        unity { XMediatorAdsProxy.startWith(activity, UNITY_VERSION, APP_KEY, settings, InitEvents("XMediatorAdsProxy.startWith")) }
        waitFor("XMediatorAdsProxy.startWith")

        val purchases = InAppPurchaseSummaryDto(9.98, "EUR", 2)
        // The summary passes two purchases totalling 9.98 EUR; the custom properties carry one
        // string, one int and one boolean.
        unity { XMediatorAdsProxy.setUserProperties(UserPropertiesDto("player-42", 1_700_000_000_000, purchases, customProperties())) }
        // The SDK stores them on its own thread; Unity reads them back once they are there.
        val userProperties = waitForValue { unity { XMediatorAdsProxy.getUserProperties() }.takeIf { it.userId == "player-42" } }
        // Summary and custom properties are nullable in what comes back, so a part not returned
        // prints as null.
        print("XMediatorAdsProxy.getUserProperties -> userId ${userProperties.userId}, installDate ${userProperties.installDate}, " +
            "purchases ${userProperties.inAppPurchaseSummary?.numberOfPurchases} (${userProperties.inAppPurchaseSummary?.totalAmountSpent} " +
            "${userProperties.inAppPurchaseSummary?.currencyCode}), custom ${userProperties.customProperties?.stringProperties} ${userProperties.customProperties?.intProperties}")
        unity { XMediatorAdsProxy.setConsentInformation(ConsentInformationDto(true, false, false, false, null)) }
        // The getter is polled until hasUserConsent reads true, since the stored value may arrive
        // after the setter returns.
        val consent = waitForValue { unity { XMediatorAdsProxy.getConsentInformation() }.takeIf { it.hasUserConsent == true } }
        print("XMediatorAdsProxy.getConsentInformation -> hasUserConsent ${consent.hasUserConsent}, doNotSell ${consent.doNotSell}, isChildDirected ${consent.isChildDirected}")
        unity { XMediatorAdsProxy.openDebuggerSuite(activity) }
        // The start may be recorded after the call returns, so the next recorded start is polled
        // until it appears.
        val suite = waitForValue { shadowOf(activity).nextStartedActivity }
        print("XMediatorAdsProxy.openDebuggerSuite -> started ${suite.component?.className}")

        // The listener is added before the load so the loaded line is not missed.
        unity { InterstitialAdsProxy.addListener(FullScreenEvents("InterstitialAdsProxy")) }
        unity { InterstitialAdsProxy.load(INTERSTITIAL) }
        waitFor("InterstitialAdsProxy $INTERSTITIAL loaded")
        print("InterstitialAdsProxy.isReady($INTERSTITIAL) -> ${unity { InterstitialAdsProxy.isReady(INTERSTITIAL) }}")
        unity { InterstitialAdsProxy.show(INTERSTITIAL, activity) }
        // Waiting for dismissed ensures the interstitial is gone before the rewarded placement
        // starts.
        waitFor("InterstitialAdsProxy $INTERSTITIAL dismissed")

        unity { RewardedAdsProxy.addListener(FullScreenEvents("RewardedAdsProxy")) }
        unity { RewardedAdsProxy.load(REWARDED) }
        waitFor("RewardedAdsProxy $REWARDED loaded")
        print("RewardedAdsProxy.isReady() -> ${unity { RewardedAdsProxy.isReady() }}")
        // The impression line prints back the ad space the SDK reports for this show.
        unity { RewardedAdsProxy.showFromAdSpace(REWARDED, activity, "unity-shop") }
        waitFor("RewardedAdsProxy $REWARDED dismissed")

        // The older proxies (XMediatorSdk and one object per ad). Initializing again with the same
        // key replays the result, and the networks' results once they have all answered.
        for (attempt in 1..30) {
            // Up to 30 tries with 500 ms of main-looper time each, so up to 15 s pass before the
            // wait below takes over; the loop stops once the networks' results have printed.
            if (lines.any { it.startsWith("XMediatorSdkProxy.initialize mediation") }) break
            // Both callback slots get an InitEvents of this name, so the mediation line starts
            // with "XMediatorSdkProxy.initialize mediation".
            unity { XMediatorSdkProxy.initialize(activity, UNITY_VERSION, APP_KEY, settings, InitEvents("XMediatorSdkProxy.initialize"), InitEvents("XMediatorSdkProxy.initialize")) }
            MainLooper.runFor(500)
        }
        waitFor("XMediatorSdkProxy.initialize mediation")
        unity { XMediatorSdkProxy.setUserProperties(UserPropertiesDto("player-43", null, null, null)) }
        unity { XMediatorSdkProxy.setConsentInformation(ConsentInformationDto(false, true, false, false, null)) }
        // Set through the older proxy, read through the newer one; the wait ends only once that
        // getter returns the userId just set.
        val stored = waitForValue { unity { XMediatorAdsProxy.getUserProperties() }.takeIf { it.userId == "player-43" } }
        print("XMediatorSdkProxy.setUserProperties -> stored userId ${stored.userId}")

        // The returned handle is what every later InterstitialProxy call on this ad takes.
        val interstitial = unity { InterstitialProxy.create(activity, INTERSTITIAL, true, false, AdEvents("InterstitialProxy")) }
        print("InterstitialProxy.create -> $interstitial")
        unity { InterstitialProxy.load(interstitial, customProperties()) }
        waitFor("InterstitialProxy loaded")
        print("InterstitialProxy.isReady -> ${unity { InterstitialProxy.isReady(interstitial) }}")
        unity { InterstitialProxy.show(interstitial, activity) }
        waitFor("InterstitialProxy dismissed")
        unity { InterstitialProxy.destroy(interstitial) }
        // isReady is asked again on the destroyed handle and its answer printed.
        print("InterstitialProxy.destroy -> isReady ${unity { InterstitialProxy.isReady(interstitial) }}")

        val rewarded = unity { RewardedProxy.create(activity, REWARDED, true, false, AdEvents("RewardedProxy")) }
        unity { RewardedProxy.load(rewarded, null) }
        waitFor("RewardedProxy loaded")
        unity { RewardedProxy.show(rewarded, activity, "unity-shop") }
        waitFor("RewardedProxy dismissed")
        unity { RewardedProxy.destroy(rewarded) }

        // BannerEvents gets the full-screen callbacks plus network impressions; SIZE_PHONE and
        // POSITION_TOP are the companion's integer codes.
        val banner = unity { BannerProxy.create(activity, BANNER, SIZE_PHONE, POSITION_TOP, true, false, BannerEvents()) }
        unity { BannerProxy.setAdSpace(banner, "unity-menu") }
        unity { BannerProxy.load(banner, null) }
        waitFor("BannerProxy loaded")
        // The loaded callback can come before the main thread has attached the view, so 100 ms of
        // main-looper time pass before reading it.
        MainLooper.runFor(100)
        // The plain activity sets no content view, so the content's children are views the SDK
        // added, the newest banner last.
        val bannerView = bannerViews(activity).last()
        print("BannerProxy view after load (shows itself) -> ${describe(bannerView)}")
        // Each step prints visibility, gravity and margins, so the effect of hide and of show with
        // coordinates is read from the layout parameters.
        bannerStep("BannerProxy.hide", bannerView) { BannerProxy.hide(banner) }
        bannerStep("BannerProxy.show(30, 40)", bannerView) { BannerProxy.show(banner, 30, 40) }
        unity { BannerProxy.destroy(banner) }
        MainLooper.runFor(100)
        // A null parent shows the view was detached on destroy.
        print("BannerProxy.destroy -> attached ${bannerView.parent != null}")

        // The newer banner after the older one is gone: each banner keeps itself above the activity's other views.
        unity { BannerAdsProxy.addListener(BannerAdsEvents()) }
        // No load call follows: the wait ends on a loaded line after create alone.
        unity { BannerAdsProxy.create(activity, BANNER, SIZE_PHONE, POSITION_BOTTOM) }
        waitFor("BannerAdsProxy $BANNER loaded")
        // The older banner is gone by now, so the last child is this banner's view.
        val bannerAdsView = bannerViews(activity).last()
        print("BannerAdsProxy view after load -> ${describe(bannerAdsView)}")
        bannerStep("BannerAdsProxy.show", bannerAdsView) { BannerAdsProxy.show(BANNER) }
        bannerStep("BannerAdsProxy.setPosition(10, 20)", bannerAdsView) { BannerAdsProxy.setPosition(BANNER, 10, 20) }
        bannerStep("BannerAdsProxy.hide", bannerAdsView) { BannerAdsProxy.hide(BANNER) }

        // Availability is printed before the form and again after reset.
        print("CMPProviderProxy.isPrivacyFormAvailable -> ${unity { CMPProviderProxy.isPrivacyFormAvailable(activity) }}")
        unity {
            CMPProviderProxy.showPrivacyForm(activity, object : UnityShowPrivacyFormCallback {
                override fun onComplete(error: String?) = print("CMPProviderProxy.showPrivacyForm -> onComplete($error)")
            })
        }
        // The onComplete line ends this wait, whatever error it carries.
        waitFor("CMPProviderProxy.showPrivacyForm")
        unity { CMPProviderProxy.reset(activity) }
        print("CMPProviderProxy.reset -> isPrivacyFormAvailable ${unity { CMPProviderProxy.isPrivacyFormAvailable(activity) }}")

        unity {
            AdvertisingIdFetcher().requestAdvertisingId(object : AdvertisingIdCallback {
                override fun onResult(advertisingId: String) = print("AdvertisingIdFetcher -> onResult($advertisingId)")
            })
        }
        waitFor("AdvertisingIdFetcher")
    }

    /** Custom properties as Unity fills them: one typed map per value type, through the put helpers. */
    private fun customProperties(): CustomPropertiesDto {
        // Each value goes in through the put helper for its type.
        val strings = HashMap<String, String>().also { CustomPropertiesDto.putString(it, "level", "forest-3") }
        val ints = HashMap<String, Int>().also { CustomPropertiesDto.putInt(it, "coins", 120) }
        val bools = HashMap<String, Boolean>().also { CustomPropertiesDto.putBoolean(it, "vip", false) }
        // The constructor takes six maps: ints first, strings fourth, booleans fifth; the other
        // three stay empty.
        return CustomPropertiesDto(ints, HashMap(), HashMap(), strings, bools, HashMap())
    }

    /**
     * Appended before printing; the waits see only what is in lines.
     */
    private fun print(line: String) {
        lines += line
        println(line)
    }

    /** A call made from Unity's thread; Android's main thread runs meanwhile. */
    private fun <T> unity(call: () -> T): T {
        // The Unity thread runs the call while this thread pumps the main looper, so a call that
        // needs the main thread can still finish; get rethrows a failure of the call wrapped in an
        // ExecutionException.
        val result = unityThread.submit(Callable(call))
        MainLooper.runUntil { result.isDone }
        return result.get()
    }

    /** A banner call from Unity's thread, and where the banner's view stands once the main thread has run it. */
    private fun bannerStep(call: String, view: View, block: () -> Unit) {
        // After the block, 100 ms of main-looper time let the main thread apply the change before
        // the view is described.
        unity(block)
        MainLooper.runFor(100)
        print("$call -> ${describe(view)}")
    }

    /**
     * Matches a prefix of any line printed so far, earlier ones included, so each wait needs a
     * prefix no earlier line starts with; "BannerProxy loaded" does not match "BannerAdsProxy
     * ban-main loaded".
     */
    private fun waitFor(start: String) = MainLooper.runUntil { lines.any { it.startsWith(start) } }

    private fun <T : Any> waitForValue(read: () -> T?): T {
        var value: T? = null
        // Once read returns non-null the value is kept, read is not called again and the loop
        // ends.
        MainLooper.runUntil { value = value ?: read(); value != null }
        return value!!
    }

    private fun bannerViews(activity: Activity): List<View> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }
    }

    private fun describe(view: View): String {
        // The cast holds for children of the content FrameLayout and throws on other layout
        // parameters.
        val params = view.layoutParams as FrameLayout.LayoutParams
        // INVISIBLE and GONE both print as hidden.
        val visibility = if (view.visibility == View.VISIBLE) "visible" else "hidden"
        return "$visibility, gravity 0x${Integer.toHexString(params.gravity)}, margins left ${params.leftMargin} top ${params.topMargin}"
    }

    private fun describe(result: LoadResultDto) = result.instances.joinToString(", ", "[", "]") { instance ->
        when (instance.result) {
            InstanceDto.RESULT_SUCCESS -> "${instance.name}: filled"
            InstanceDto.RESULT_FAILURE -> "${instance.name}: ${instance.error?.message}"
            else -> "${instance.name}: not tried"
        }
    }

    private fun describe(impression: ImpressionDataDto) =
        "${impression.adNetwork}, ecpm ${impression.ecpm}, ad space ${impression.adSpace}"

    /**
     * One class serves both init callbacks; the call name prefixes each line, and the mediation
     * line adds "mediation" after it.
     */
    private inner class InitEvents(private val call: String) : UnityInitCallback, UnityMediationCallback {
        override fun onInitCompleted(initResult: InitResultDto) =
            print("$call -> onInitCompleted(result ${initResult.result}, sessionId ${initResult.sessionId}, message ${initResult.message})")

        override fun onMediationInitCompleted(mediationResult: MediationResultDto) =
            print("$call mediation -> " + mediationResult.networks.joinToString { network ->
                if (network.isSuccess) "${network.name}: initialized" else "${network.name}: failed (${network.error?.message})"
            })
    }

    /**
     * Implements the rewarded listener so one class can be added to both the interstitial and the
     * rewarded proxy.
     */
    private inner class FullScreenEvents(private val proxy: String) : UnityRewardedAdsListener {
        override fun onLoaded(placementId: String, loadResult: LoadResultDto) = print("$proxy $placementId loaded -> ${describe(loadResult)}")
        override fun onFailedToShow(placementId: String, showError: ShowErrorDto) = print("$proxy $placementId failed to show -> ${showError.message}")
        override fun onShowed(placementId: String) = print("$proxy $placementId showed")
        override fun onImpression(placementId: String, impressionData: ImpressionDataDto) = print("$proxy $placementId impression -> ${describe(impressionData)}")
        override fun onClicked(placementId: String) = print("$proxy $placementId clicked")
        override fun onDismissed(placementId: String) = print("$proxy $placementId dismissed")
        override fun onEarnedReward(placementId: String) = print("$proxy $placementId earned reward")
    }

    private inner class BannerAdsEvents : UnityBannerAdsListener {
        override fun onLoaded(placementId: String, loadResult: LoadResultDto) = print("BannerAdsProxy $placementId loaded -> ${describe(loadResult)}")
        override fun onImpression(placementId: String, impressionData: ImpressionDataDto) = print("BannerAdsProxy $placementId impression -> ${describe(impressionData)}")
        override fun onClicked(placementId: String) = print("BannerAdsProxy $placementId clicked")
    }

    /**
     * Open so BannerEvents can add the banner-only callback on top of these.
     */
    private open inner class AdEvents(private val proxy: String) : UnityRewardedListener {
        /**
         * Prints only how many prebid results came back.
         */
        override fun onPrebiddingFinished(results: Array<PrebidResultDto>) = print("$proxy prebidding finished -> ${results.size} bids")
        override fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any>) = print("$proxy loaded -> ${describe(loadResult)}")
        /**
         * The load result may be null on failure, so only the error's message is printed.
         */
        override fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?) = print("$proxy failed to load -> ${loadError.message}")
        override fun onFailedToShow(showError: ShowErrorDto) = print("$proxy failed to show -> ${showError.message}")
        override fun onShowed() = print("$proxy showed")
        override fun onImpression(impressionData: ImpressionDataDto) = print("$proxy impression -> ${describe(impressionData)}")
        override fun onClicked() = print("$proxy clicked")
        override fun onDismissed() = print("$proxy dismissed")
        override fun onEarnedReward() = print("$proxy earned reward")
    }

    /**
     * Adds network impressions to the inherited callbacks, printing the names of the instances it
     * gets.
     */
    private inner class BannerEvents : AdEvents("BannerProxy"), UnityBannerListener {
        override fun onNetworkImpression(instances: Array<InstanceDto>, extras: Map<String, Any>) =
            print("BannerProxy network impression -> ${instances.joinToString { it.name }}")
    }

    /**
     * The same app key and placement ids the example activity uses by default, plus the integer
     * size and position codes the banner proxies take.
     */
    private companion object {
        const val APP_KEY = "demoorg-demoapp-android"
        const val UNITY_VERSION = "2022.3.10f1"
        const val INTERSTITIAL = "itt-main"
        const val REWARDED = "rew-main"
        const val BANNER = "ban-main"
        const val SIZE_PHONE = 0
        const val POSITION_TOP = 0
        const val POSITION_BOTTOM = 1
    }
}
