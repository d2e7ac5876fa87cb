/*
 * Builds the SDK's ad-format facades, the CMP provider service and the event tracker from one
 * process-wide object. Each fullscreen builder makes a fresh listener notifier and passes that
 * same instance to both the facade and its wrapper factory, so events the wrappers raise reach the
 * facade's listeners. The three fullscreen builders also share one NotifiedEcpmService. The CMP
 * service reuses a lazily created CoroutineDispatchers, while the event tracker gets new
 * dispatchers and a new scope on every call. startWith only stores the test and verbose flags.
 */
package com.weldedor.android.xmediator.core.di

import com.drabenex.xmediator.core.api.EventTracker
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.cmp.CMPProviderRegistry
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import com.weldedor.android.xmediator.core.fullscreen.AppOpenFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingAdFactory
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.InterstitialFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.RewardedFullscreenWrapperFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

object DIComponent {

    internal var verbose = false

    internal var test = false

    /**
     * Kotlin's default lazy is synchronized, so the dispatchers are created once, on the first
     * provideCMPProviderService call, and then reused.
     */
    private val lazyDependency = lazy(::createDependency)

    private fun createDependency(): CoroutineDispatchers {
        return CoroutineDispatchers()
    }

    /**
     * One instance for the whole process, so eCPM subscriptions are keyed only by placement id,
     * across app-open, interstitial and rewarded ads alike.
     */
    private val notifiedEcpmService  = NotifiedEcpmService()

    internal fun getNotifiedEcpmService(): NotifiedEcpmService = notifiedEcpmService

    fun provideAppOpenAds(): AppOpenAds {
        // The notifier is created first so that the facade and the wrapper factory hold the same
        // instance.
        val eventNotifier = FullscreenEventNotifier<AppOpenAds.Listener>()
        return AppOpenAds(
            eventNotifier = eventNotifier,
            appOpenAds = FullscreenAds(AutoLoadingAdFactory(AppOpenFullscreenWrapperFactory(eventNotifier), getNotifiedEcpmService()))
        )
    }

    fun provideBannerAds(): BannerAds {
        val eventNotifier = BannerEventNotifier()
        return BannerAds(
            eventNotifier,
            bannerWrapperFactory = BannerWrapperFactory(eventNotifier)
        )
    }

    fun provideCMPProviderService(): CMPProviderService {
        return CMPProviderService(CMPProviderRegistry.default, lazyDependency.value)
    }

    fun provideEventTracker(): EventTracker {
        return EventTracker(
            scope = CoroutineScope(SupervisorJob() + CoroutineDispatchers().io),
            purchaseEventTracker = DependencyContainer.purchasesSegmentation
        )
    }



    fun provideInterstitialAds(): InterstitialAds {
        val eventNotifier = FullscreenEventNotifier<InterstitialAds.Listener>()
        return InterstitialAds(
            eventNotifier = eventNotifier,
            interstitialAds = FullscreenAds(AutoLoadingAdFactory(InterstitialFullscreenWrapperFactory(eventNotifier), getNotifiedEcpmService()))
        )
    }

    fun provideRewardedAds(): RewardedAds {
        val eventNotifier = FullscreenEventNotifier<RewardedAds.Listener>()
        return RewardedAds(
            eventNotifier = eventNotifier,
            rewardedAds = FullscreenAds(AutoLoadingAdFactory(RewardedFullscreenWrapperFactory(eventNotifier), getNotifiedEcpmService()))
        )
    }

    /**
     * Nothing guards repeated calls, so the last call's values win.
     */
    fun startWith( test: Boolean, verbose: Boolean) {
        this.verbose = verbose
        this.test = test
    }

}
