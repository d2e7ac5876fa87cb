/*
 * Keeps one banner per placementId and routes public calls to it. create asks the factory for a
 * BannerWrapper, starts its load and stores it in a concurrent map keyed by placementId.
 * setAdSpace, getView, isReady and load then look up that entry and forward to it, logging a
 * warning when create was never called for the id. Listeners are not stored here but handed to the
 * shared BannerEventNotifier. Each call logs under the "BannerAds" category, with messages built
 * by the private helpers at the bottom of the file.
 */
package com.weldedor.android.xmediator.core.api

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapper
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import java.util.concurrent.ConcurrentHashMap

class BannerAds internal constructor(
    private val eventNotifier: BannerEventNotifier,
    private val bannerWrapperFactory: BannerWrapperFactory,
) {

    /**
     * Only create writes to this map and no method here removes entries, so a placementId stays
     * bound to its first wrapper for the life of this object.
     */
    private val wrappers = ConcurrentHashMap<String, BannerWrapper>()

    /**
     * Implementers must supply onImpression; onLoaded and onClicked default to doing nothing.
     */
    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult) {
            // default empty
        }

        fun onImpression(placementId: String, impressionData: ImpressionData)

        fun onClicked(placementId: String) {
            // default empty
        }
    }

    fun create(placementId: String, size: Banner.Size) {
        XMediatorLogger.info(Category.getBannerAds()) { creatingMessage(placementId, size) }

        // A second create for the same placementId is ignored even with a different size, so the
        // first wrapper and its size are kept.
        val wrapper = wrappers[placementId]
        if (wrapper != null) {
            XMediatorLogger.warning(Category.getBannerAds()) { duplicateCreationMessage(placementId) }
            return
        }

        val newBannerWrapper = bannerWrapperFactory.create(placementId, size)
        // The load starts before the wrapper is put into the map, so the entry appears only after
        // load() returns.
        newBannerWrapper.load()

        wrappers[placementId] = newBannerWrapper
    }

    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.getBannerAds()) { addListenerLogMessage() }
        eventNotifier.addListener(listener)
    }

    fun setAdSpace(placementId: String, adSpace: String?) {
        XMediatorLogger.debug(Category.getBannerAds()) { setAdSpaceLogMessage(placementId, adSpace) }

        val wrapper = wrappers[placementId]
        if (wrapper == null) {
            XMediatorLogger.warning(Category.getBannerAds()) { setAdSpaceNotRequestedMessage(placementId) }
        } else {
            // A null adSpace is forwarded unchanged.
            wrapper.setAdSpace(adSpace)
        }
    }

    fun getView(placementId: String): View? {
        XMediatorLogger.debug(Category.getBannerAds()) { getViewLogMessage(placementId) }

        val wrapper = wrappers[placementId]
        if (wrapper == null) {
            XMediatorLogger.warning(Category.getBannerAds()) { getViewNotRequestedMessage(placementId) }
        }
        // Returns null either when the placement was never created or when the wrapper itself
        // returns no view.
        return wrapper?.getView()
    }

    fun isReady(placementId: String): Boolean {
        val wrapper = wrappers[placementId]
        // An unknown placementId reads as not ready, and unlike the other lookups it logs no
        // warning.
        val isReady = wrapper?.isReady ?: false

        XMediatorLogger.info(Category.getBannerAds()) { isReadyLogMessage(placementId, isReady) }

        return isReady
    }

    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.getBannerAds()) { removeListenerLogMessage() }
        eventNotifier.removeListener(listener)
    }

    fun load(placementId: String) {
        // When the toggle is off the call does nothing at all, not even a log entry, so manual
        // reloads happen only while the toggle is on.
        if (XMediatorToggles.isAllowBannerReloadingEnabled()) {
            XMediatorLogger.info(Category.getBannerAds()) { manualLoadLogMessage(placementId) }

            val wrapper = wrappers[placementId]
            if (wrapper == null) {
                XMediatorLogger.warning(Category.getBannerAds()) { loadNotRequestedMessage(placementId) }
                return
            }
            wrapper.load()
        }
    }
}

/**
 * Builds a new Category on each call; it is private to this file, so only BannerAds uses it.
 */
private fun Category.Companion.getBannerAds() =
    Category("BannerAds")

private fun creatingMessage(
    placementId: String,
    size: Banner.Size
) = "Creating with placementId $placementId, size: $size"

private fun addListenerLogMessage() = "Called #addListener"

private fun duplicateCreationMessage(
    placementId: String
) = "Duplicate creation of banner with placementId $placementId"

private fun setAdSpaceLogMessage(
    placementId: String, adSpace: String?
) = "Called #setAdSpace with placementId $placementId and adSpace $adSpace"

private fun setAdSpaceNotRequestedMessage(
    placementId: String
) = "Attempted to set ad space for banner with placementId $placementId that was not requested"

private fun getViewLogMessage(
    placementId: String
) = "Called #getView of banner with placementId $placementId"

private fun getViewNotRequestedMessage(
    placementId: String
) = "Can't get view of banner with placementId $placementId that was not requested"

private fun isReadyLogMessage(
    placementId: String,
    isReady: Boolean
) = "Is banner ready for placementId $placementId: $isReady"

private fun removeListenerLogMessage() = "Called #removeListener"

private fun manualLoadLogMessage(placementId: String) =
    "Manual load with placementId $placementId"

private fun loadNotRequestedMessage(
    placementId: String
) = "Can't load banner with placementId $placementId that was not requested"
