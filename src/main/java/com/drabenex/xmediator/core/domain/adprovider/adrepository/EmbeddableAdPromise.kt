/*
 * Stands in as a banner adapter until a real cached ad replaces it. Its view is always null, load
 * only logs a warning, and destroy does nothing. The listener and impression properties are plain
 * stored fields that nothing in this class reads.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.adRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class EmbeddableAdPromise() : BannerAdapter {
    override var loadListener: LoadableListener? = null
    override var networkImpressionAware: Boolean = false

    override var showListener: AdapterShowListener? = null

    /**
     * Writes are discarded, and every read logs a warning before returning null.
     */
    override var view: View?
        get() {
            XMediatorLogger.warning(Category.adRepository) { viewWarningMessage }
            return null
        }
        set(_value) {}

    /**
     * Never calls loadListener, so anything waiting on a load callback from this object receives
     * none.
     */
    override fun load() {
        XMediatorLogger.warning(Category.adRepository) { loadWarningMessage }
    }

    override fun destroy() {
    }

    companion object {
        private val viewWarningMessage: String
            get() {
                return "try to set AdPromiseEmbeddable"
            }
        private val loadWarningMessage: String
            get() {
                return "try to load AdPromiseEmbeddable"
            }
    }
}
