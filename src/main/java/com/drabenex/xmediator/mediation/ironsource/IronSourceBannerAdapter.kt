/*
 * Loads an ironSource demand-only banner for one instance id and reports to the adapter's load and
 * show listeners. load checks that the activity still exists and that no other adapter holds the
 * id. It then claims the id in a shared set, creates the banner, sets it as view, attaches the
 * callback object and starts the load. Callbacks are forwarded to loadListener and showListener.
 * destroy releases the id and the ironSource banner only if this adapter claimed them, then
 * detaches the callback.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    companion object {
        /**
         * Instance ids claimed by any banner adapter in the process. An id stays here from load
         * until the owning adapter's destroy, so a second load for the same id fails with
         * ALREADY_LOADED.
         */
        internal val adunitsInUse = HashSet<String>()
    }

    private var ironSourceBanner: ISDemandOnlyBannerLayout? = null

    /**
     * True only while this adapter owns its instance id, so destroy never releases an id that
     * another adapter claimed.
     */
    private var wasAdded = false

    override var networkImpressionAware: Boolean = false
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null

    override fun load() {
        XMediatorLogger.debug(Category.ironSource) { "onLoad" }

        val activity = activityWeakReference.get()
        // The activity is held weakly. Once it is gone, the load fails at once with
        // MISSING_ACTIVITY.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = "MISSING_ACTIVITY",
                )
            )
            return
        }

        if (adunitsInUse.contains(loadParams.instanceId)) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = "ALREADY_LOADED",
                )
            )
            return
        }

        // The claim is taken before the load starts and is kept even if loading fails, until
        // destroy runs.
        wasAdded = true
        adunitsInUse.add(loadParams.instanceId)

        ironSourceBanner = IronSource.createBannerForDemandOnly(activity, toAdSize(bannerSize))
        ironSourceBanner?.setBannerDemandOnlyListener(listener)
        view = ironSourceBanner
        IronSource.loadISDemandOnlyBanner(activity, ironSourceBanner, loadParams.instanceId)
    }

    override fun destroy() {
        XMediatorLogger.info(Category.ironSource) { "onDestroy" }

        if (wasAdded) {
            adunitsInUse.remove(loadParams.instanceId)
            IronSource.destroyISDemandOnlyBanner(loadParams.instanceId)
        }

        // Reset so a second destroy call does not remove or destroy the id again.
        wasAdded = false
        ironSourceBanner?.removeBannerListener()
        ironSourceBanner = null
    }

    private val listener = object : ISDemandOnlyBannerListener {
        override fun onBannerAdLoaded(instanceId: String) {
            XMediatorLogger.info(Category.ironSource) { "onLoad" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        // A null error still reports a failure, with both code and message null.
        override fun onBannerAdLoadFailed(instanceId: String, error: IronSourceError?) {
            XMediatorLogger.info(Category.ironSource) { "onFailedToLoad ${error?.errorCode}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    error = error?.errorCode,
                    errorMessage = error?.errorMessage,
                )
            )
        }

        override fun onBannerAdShown(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onBannerAdClicked(instanceId: String) {
            XMediatorLogger.debug(Category.ironSource) { "onClicked" }
            showListener?.onClicked()
        }

        override fun onBannerAdLeftApplication(instanceId: String) {
            XMediatorLogger.info(Category.ironSource) { "onBannerAdLeftApplication" }
        }
    }

    /**
     * Phone and Mrec map to ironSource's fixed sizes. Tablet builds a custom size from the
     * BannerSize's own width and height.
     */
    private fun toAdSize(bannerSize: BannerSize) = when (bannerSize) {
        BannerSize.Phone -> ISBannerSize.BANNER
        BannerSize.Mrec -> ISBannerSize.RECTANGLE
        BannerSize.Tablet -> ISBannerSize(bannerSize.width, bannerSize.height)
    }
}
