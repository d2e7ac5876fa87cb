/*
 * Tracks whether a banner root is on screen and how much of its ad can be seen. Attach, detach,
 * visibility and hierarchy-listener callbacks recompute an attached-and-shown state and publish it
 * through beingShownFlow. checkViewability takes the ad view from two levels below this root,
 * compares its on-screen area with a threshold, and calls findObstruction. findObstruction walks
 * up the hierarchy to look for opaque views drawn on top of the ad. The rects are shared scratch
 * fields, so findObstruction depends on visibleRect having been filled by checkViewability just
 * before.
 */
package com.drabenex.xmediator.core.domain.banner

import android.app.Application
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ObstructingViewInfo
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.roundToLong

class BannerViewabilityView(
    context: Application,
) : FrameLayout(context), BannerViewport {

    companion object {
        private fun attachedLogMessage() = "###onAttachedToWindow"
        private fun detachedLogMessage() = "###onDetachedFromWindow"
        private fun visibilityChangedLogMessage() = "###onVisibilityChanged"
        private fun hierarchyChangeLogMessage() = "###setOnHierarchyChangeListener"
        private fun describeVisibility(
            calledFrom: String,
            visibility: ViewVisibility,
            isAttached: Boolean,
            isShown: Boolean
        ) =
            "View visibility called from $calledFrom is $visibility (isAttached: $isAttached, shown: $isShown)"
    }

    var isAttached = false
        private set

    /**
     * Starts as Hidden because isAttached is still false during construction.
     */
    private val visibilityState = MutableStateFlow(computeVisibility(null))

    override val beingShownFlow: StateFlow<ViewVisibility> = visibilityState.asStateFlow()

    /**
     * Reused on each check to avoid allocations; visibleRect holds the ad's global visible rect
     * for findObstruction.
     */
    private val visibleRect = Rect()
    private val childRect = Rect()
    private val intersectRect = Rect()

    private val obstructingInfo = ObstructingViewInfo()
    val obstructingViewInfo: ObstructingViewInfo
        get() = obstructingInfo

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        XMediatorLogger.info(Category.ViewabilityLog) { attachedLogMessage() }
        isAttached = true
        // Emitting into a MutableStateFlow cannot fail, and a value equal to the current one does
        // not notify collectors again.
        visibilityState.tryEmit(computeVisibility("onAttachedToWindow"))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        XMediatorLogger.info(Category.ViewabilityLog) { detachedLogMessage() }
        isAttached = false
        visibilityState.tryEmit(computeVisibility("onDetachedFromWindow"))
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        XMediatorLogger.info(Category.ViewabilityLog) { visibilityChangedLogMessage() }
        visibilityState.tryEmit(computeVisibility("onVisibilityChanged"))
    }

    override fun setOnHierarchyChangeListener(listener: OnHierarchyChangeListener?) {
        super.setOnHierarchyChangeListener(listener)
        XMediatorLogger.info(Category.ViewabilityLog) { hierarchyChangeLogMessage() }
        visibilityState.tryEmit(computeVisibility("setOnHierarchyChangeListener"))
    }

    override fun checkViewability(area: ViewabilityArea): ViewabilityResult {
        // Returns Unknown instead of a result when the root is detached or not shown.
        if (computeVisibility(null) == ViewVisibility.Hidden) {
            return ViewabilityResult.Unknown
        }

        // Expects the ad as the first child of the first child, which is the inner layout
        // BannerContainer builds.
        val adView = ((getChildAt(0) as? ViewGroup)?.getChildAt(0))

        return if (adView != null && adView.visibility == VISIBLE && adView.parent != null) {

            if (XMediatorToggles.viewabilityObstructionDisabled) {
                ViewabilityResult.Viewable
            } else {

                if (adView.getGlobalVisibleRect(visibleRect)) {

                    // A Ratio is a fraction of the ad's full size: a 640x100 ad with ratio 0.5
                    // needs 32000 pixels.
                    val areaPixels = when (area) {
                        is ViewabilityArea.Ratio -> (adView.width.toLong() * adView.height * area.value).roundToLong()
                        is ViewabilityArea.Pixels -> area.value
                    }

                    // Ensure the viewable area of the ad view is at least beyond the area threshold, otherwise
                    // we'll consider the ad to be not viewable.
                    val viewableArea = visibleRect.width().toLong() * visibleRect.height()
                    // On screen, but with less visible area than the threshold, so the ad is not
                    // counted as viewable.
                    if (viewableArea < areaPixels) {
                        ViewabilityResult.Visible
                    } else if (findObstruction(adView, areaPixels)) {
                        ViewabilityResult.Visible
                    } else {
                        ViewabilityResult.Viewable
                    }
                } else {
                    // False means the ad is fully clipped or off screen.
                    ViewabilityResult.Visible
                }
            }
        } else {
            ViewabilityResult.Unknown
        }
    }

    fun computeVisibility(calledFrom: String?): ViewVisibility {
        val isAttached = this.isAttached
        val isShown = this.isShown
        // Shown only when the view is both attached and isShown.
        val visibility = if (isAttached && isShown) {
            ViewVisibility.Shown
        } else ViewVisibility.Hidden

        calledFrom?.let {
            XMediatorLogger.debug(Category.ViewabilityLog) { describeVisibility(it, visibility, isAttached, isShown) }
        }

        return visibility
    }

    // Checks the siblings drawn above the view, then walks up the hierarchy doing the same for each parent.
    fun findObstruction(adView: View, area: Long): Boolean {
        // When the parent is not a ViewGroup, the walk ends with no obstruction found.
        val parentView = adView.parent as? View
        (parentView as? ViewGroup)?.let { viewGroup ->
            for (i in (viewGroup.indexOfChild(adView) + 1) until (viewGroup.childCount)) {
                val siblingView = viewGroup.getChildAt(i)
                if (siblingView.getGlobalVisibleRect(childRect)) {
                    // The restrictive mode needs a visible, non-transparent background; the
                    // disabled mode counts any shown view; the default mode counts only opaque
                    // views.
                    val viewShown = if (XMediatorToggles.viewabilityTransparencyRestrictiveEnabled) {
                        siblingView.isShown &&
                                (siblingView.alpha > 0.0f) &&
                                ((siblingView.background != null) && (siblingView.background.alpha > 0))
                    } else if (XMediatorToggles.viewabilityTransparencyDisabled) {
                        siblingView.isShown
                    } else {
                        siblingView.isShown && siblingView.isOpaque
                    }
                    if (viewShown && intersectRect.setIntersect(visibleRect, childRect)) {
                        val intersectArea = intersectRect.width().toLong() * intersectRect.height()
                        val visibleArea = visibleRect.width().toLong() * visibleRect.height()

                        // Obstructed when the uncovered part falls below the threshold: 64000
                        // visible minus 38400 covered leaves 25600, which is under 32000.
                        if (visibleArea - intersectArea < area) {
                            setObstructingViewInfo(siblingView)
                            return true
                        }
                    }
                }
            }

            // Repeats the sibling check one level up, using the parent as the new ad view.
            return findObstruction(viewGroup, area)
        }
        return false
    }

    /**
     * Fields are overwritten on each obstruction and are never cleared when a later check finds
     * the ad viewable.
     */
    private fun setObstructingViewInfo(siblingView: View) {
        obstructingInfo.className = siblingView.javaClass.name
        obstructingInfo.parentClassname = siblingView.parent?.javaClass?.name
        obstructingInfo.contentDescription = siblingView.contentDescription?.toString()
    }
}
