/*
 * Places a mediated banner ad over an activity and forwards its events to a UnityBannerListener.
 * Every public call is queued on the main-thread executor. There the core Banner is built and its
 * view is added to the activity content hidden. Its FrameLayout params come from a stored position
 * mode (top, bottom or custom x/y in dp) plus display-cutout safe insets. A layout listener on the
 * root view re-applies those params when the window bounds change, and core callbacks hop to the
 * background executor before reaching Unity. One of the create overloads must come before any
 * other call, since the others read the lateinit banner.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toInstancesDtoArray
import com.drabenex.android.xmediator.unityproxy.dto.toErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.unityproxy.banner.ensureIsOnTop as ensureBannerOnTop
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * UI work goes through mainThreadExecutor and Unity callbacks through backgroundThreadExecutor;
 * either can be swapped by passing another Executor.
 */
class Banner(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    /**
     * Set once by destroy; setPosition, setAdSpace, the show overloads, hide, destroy and the
     * layout listener all check it and do nothing once it is true.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * Placement mode: POSITION_TOP (the default 0), POSITION_BOTTOM or POSITION_CUSTOM; any other
     * value is laid out like top, since getLayoutParams only tests for custom and bottom.
     */
    private var position: Int = 0
    /**
     * Custom offsets are kept in dp and converted to pixels only when layout params are built.
     */
    private var x: Int = 0
    private var y: Int = 0
    /**
     * True only after hide(); it stops onLoaded from re-showing the banner and the layout listener
     * from repositioning it.
     */
    private var hidden: Boolean = false
    private lateinit var banner: com.drabenex.xmediator.core.api.Banner
    /**
     * Weak so this object does not keep the activity alive; if the activity has been collected,
     * safe insets become zero and destroy skips removing the layout listener.
     */
    private lateinit var activityRef: WeakReference<Activity>

    /**
     * Resets x, y and hidden, so the banner appears at the given top or bottom position once it
     * loads. The view starts as GONE and only becomes visible when a show overload runs, for
     * example from onLoaded.
     */
    fun create(activity: Activity, placementId: String, size: Int, position: Int, test: Boolean, verbose: Boolean, bannerListener: UnityBannerListener) {
        runOnUiThread {
            this.position = position
            this.x = 0
            this.y = 0
            this.hidden = false

            banner = com.drabenex.xmediator.core.api.Banner.create(activity, placementId, mapToBannerSize(size), test, verbose).also {
                it.listener = BackgroundBannerListener(bannerListener)
                it.view.visibility = View.GONE
            }

            activityRef = WeakReference(activity)
            activity.addContentView(banner.view, getLayoutParams())
            activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * Same as the other create, but switches to custom mode with x and y in dp.
     */
    fun create(activity: Activity, placementId: String, size: Int, x: Int, y: Int, test: Boolean, verbose: Boolean, bannerListener: UnityBannerListener) {
        runOnUiThread {
            this.position = POSITION_CUSTOM
            this.x = x
            this.y = y
            this.hidden = false

            banner = com.drabenex.xmediator.core.api.Banner.create(activity, placementId, mapToBannerSize(size), test, verbose).also {
                it.listener = BackgroundBannerListener(bannerListener)
                it.view.visibility = View.GONE
            }

            activityRef = WeakReference(activity)
            activity.addContentView(banner.view, getLayoutParams())
            activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * Unknown codes fall back to Phone; for example size 5 maps to Phone just like SIZE_PHONE.
     */
    private fun mapToBannerSize(size: Int): com.drabenex.xmediator.core.api.Banner.Size {
        return when (size) {
            SIZE_PHONE -> com.drabenex.xmediator.core.api.Banner.Size.Phone
            SIZE_TABLET -> com.drabenex.xmediator.core.api.Banner.Size.Tablet
            SIZE_MREC -> com.drabenex.xmediator.core.api.Banner.Size.Mrec
            else -> com.drabenex.xmediator.core.api.Banner.Size.Phone
        }
    }

    fun load(customProperties: CustomPropertiesDto?) {
        runOnUiThread {
            // Null properties use the no-argument load.
            if (customProperties != null)
                banner.load(customProperties.toCustomProperties())
            else {
                banner.load()
            }
        }
    }

    /**
     * Moves the banner to custom coordinates without changing visibility; the params are replaced
     * at once, even while hidden.
     */
    fun setPosition(x: Int, y: Int) {
        runOnUiThread {
            if (destroyed.get())
                return@runOnUiThread

            this.position = POSITION_CUSTOM
            this.x = x
            this.y = y

            updatePosition()
        }
    }

    fun setAdSpace(adSpace: String?) {
        runOnUiThread {
            if (destroyed.get())
                return@runOnUiThread

            banner.adSpace = adSpace
        }
    }

    /**
     * Keeps the current mode and coordinates; clearing hidden also lets later layout changes
     * reposition the view.
     */
    fun show() {
        runOnUiThread {
            if (destroyed.get())
                return@runOnUiThread

            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    fun show(position: Int) {
        runOnUiThread {
            if (destroyed.get())
                return@runOnUiThread

            this.position = position
            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    fun show(x: Int, y: Int) {
        runOnUiThread {
            if (destroyed.get())
                return@runOnUiThread

            this.position = POSITION_CUSTOM
            this.x = x
            this.y = y
            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    fun hide() {
        runOnUiThread {
            if (destroyed.get())
                return@runOnUiThread

            hidden = true
            banner.view.visibility = View.GONE
        }
    }

    /**
     * Detaches the view, unhooks the layout listener, marks the object destroyed and then releases
     * the core banner; a second destroy returns at the check.
     */
    fun destroy() {
        runOnUiThread {
            if (destroyed.get())
                return@runOnUiThread

            val bannerView = banner.view
            val parent = bannerView.parent as? ViewGroup
            parent?.removeView(bannerView)

            activityRef.get()?.window?.decorView?.removeOnLayoutChangeListener(layoutChangeListener)
            destroyed.set(true)

            banner.destroy()
        }
    }

    private fun ensureIsOnTop() {
        banner.view.ensureBannerOnTop()
    }

    /**
     * Rebuilds the params from the current state, so mode, offsets and insets are always reapplied
     * together.
     */
    private fun updatePosition() {
        val bannerView = banner.view
        bannerView.layoutParams = getLayoutParams()
    }

    /**
     * Custom mode pins the view to the top-left and uses x/y as margins, each raised to at least
     * the matching safe inset. For example, x = 10 dp at density 2.75 gives 27.5, which truncates
     * to 27 px; with a left inset of 80 the left margin becomes 80. Other modes center
     * horizontally at the top or bottom, with all four insets as margins.
     */
    private fun getLayoutParams(): FrameLayout.LayoutParams {
        val insets = getSafeInsets()

        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (position == POSITION_CUSTOM) {
            layoutParams.gravity = Gravity.TOP or Gravity.LEFT

            //If x,y are lower than safe insets, default to them.
            val xValue = x.toPx().toInt()
            val yValue = y.toPx().toInt()
            layoutParams.leftMargin = if (xValue < insets.left) insets.left else xValue
            layoutParams.topMargin = if (yValue < insets.top) insets.top else yValue
            layoutParams.rightMargin = insets.right
            layoutParams.bottomMargin = insets.bottom
        } else {
            layoutParams.gravity = if (position == Banner.POSITION_BOTTOM) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL else Gravity.TOP or Gravity.CENTER_HORIZONTAL
            layoutParams.topMargin = insets.top
            layoutParams.leftMargin = insets.left
            layoutParams.rightMargin = insets.right
            layoutParams.bottomMargin = insets.bottom
        }
        return layoutParams
    }

    /**
     * Uses the system display density rather than the activity's resources; callers truncate the
     * result to whole pixels.
     */
    private fun Int.toPx(): Float {
        val displayMetrics = Resources.getSystem().displayMetrics
        return this.toFloat() * displayMetrics.density
    }

    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute {
            block()
        }
    }

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute {
            block()
        }
    }

    /**
     * Returns all zeros below API 28, where displayCutout does not exist, and also when the
     * activity is gone or the window has no cutout.
     */
    private fun getSafeInsets(): Insets {
        val insets = Insets()
        if (Build.VERSION.SDK_INT < 28)
            return insets

        val cutout = activityRef.get()?.window?.decorView?.rootWindowInsets?.displayCutout ?: return insets

        insets.top = cutout.safeInsetTop
        insets.left = cutout.safeInsetLeft
        insets.bottom = cutout.safeInsetBottom
        insets.right = cutout.safeInsetRight

        return insets
    }

    /**
     * ensureIsOnTop runs on every layout pass of the root view, before the unchanged-bounds check.
     * Repositioning happens only when the bounds moved and the banner is not hidden.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if(destroyed.get())
            return@OnLayoutChangeListener

        ensureIsOnTop()

        if (left == oldLeft && right == oldRight && bottom == oldBottom && top == oldTop) {
            // There is no layout change => nothing to do
            return@OnLayoutChangeListener
        }

        if(!hidden)
            updatePosition()
    }

    /**
     * Inner so it can read hidden and position and call show; each callback is re-dispatched on
     * the background executor, which converts core entities to DTOs for Unity.
     */
    inner class BackgroundBannerListener(private val listener: UnityBannerListener) : com.drabenex.xmediator.core.api.Banner.Listener {

        override fun onNetworkImpression(loadResult: LoadResult) {
            runOnBackgroundThread {
                listener.onNetworkImpression(loadResult.toInstancesDtoArray(), loadResult.extras)
            }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread {
                listener.onImpression(ImpressionDataDto.from(impressionData))
            }
        }

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread {
                listener.onPrebiddingFinished(result.results.map { it.toPrebidResultDto() }.toTypedArray())
            }
        }

        /**
         * Shows the banner automatically after each load unless it is hidden. show(position) only
         * queues work on the main executor, so the Unity onLoaded callback may run before the view
         * is actually visible.
         */
        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread {
                if (!hidden)
                    show(position)

                listener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras)
            }
        }

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            runOnBackgroundThread {
                // A null loadResult is passed on to Unity as null.
                listener.onFailedToLoad(loadError.toErrorDto(), loadResult?.let {LoadResultDto.from(it) })
            }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread {
                listener.onFailedToShow(showError.toDto())
            }
        }

        override fun onShowed() {
            runOnBackgroundThread {
                listener.onShowed()
            }
        }

        override fun onClicked() {
            runOnBackgroundThread {
                listener.onClicked()
            }
        }

        override fun onDismissed() {
            runOnBackgroundThread {
                listener.onDismissed()
            }
        }
    }

    /**
     * Mutable pixel margins filled by getSafeInsets; the zero defaults mean no cutout.
     */
    private data class Insets(var top: Int = 0, var bottom: Int = 0, var left: Int = 0, var right: Int = 0)

    /**
     * Integer codes accepted by create and show for position, and by mapToBannerSize for size.
     */
    companion object {
        const val POSITION_TOP = 0
        const val POSITION_BOTTOM = 1
        const val POSITION_CUSTOM = 2

        const val SIZE_PHONE = 0
        const val SIZE_TABLET = 1
        const val SIZE_MREC = 2
    }
}
