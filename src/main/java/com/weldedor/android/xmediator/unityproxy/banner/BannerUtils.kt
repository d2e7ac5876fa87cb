package com.weldedor.android.xmediator.unityproxy.banner

import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

private val loggerCategory = Category("BANNER-UNITY")

internal val Category.Companion.bannerUnity: Category
    get() = loggerCategory

/**
 * Brings the banner to the front of its parent when it is not already the topmost child.
 */
internal fun View.ensureIsOnTop() {
    // A view without a ViewGroup parent is left as it is.
    val parent = parent as? ViewGroup ?: return
    val indexOfView = parent.indexOfChild(this)
    // Only the last child is drawn on top, so any other index means the banner may be covered.
    if (indexOfView != parent.childCount - 1) {
        XMediatorLogger.debug(Category.bannerUnity) { "Banner may be overlapped, moving to top..." }
        bringToFront()
    }
}
