/*
 * Lets the caller create, place, show and hide banner views by placement id. Each public call is
 * posted to mainThreadExecutor, where it fetches the view from XMediatorAds.banner and changes its
 * visibility or FrameLayout.LayoutParams. If the view for a placement does not exist, the call
 * does nothing. create stores the activity, creates the banner, adds its view hidden, and
 * registers a BannerOnTopHierarchyLayoutChangeListener on the root view. Layout params merge the
 * requested anchor or dp offset with display-cutout safe insets.
 */
package com.weldedor.android.xmediator.unityproxy.banner

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.Banner
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

object BannerAdsProxy {

    /**
     * Set only by create and read only by getSafeInsets. Because it is lateinit, building layout
     * params before any create call throws UninitializedPropertyAccessException. The weak
     * reference lets get() return null, which counts as no insets.
     */
    private lateinit var activityRef: WeakReference<Activity>

    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private var mainThreadExecutor: Executor = MainThreadExecutor
    /**
     * Integer codes from the caller, turned into Banner.Size by mapToBannerSize.
     */
    private const val SIZE_PHONE = 0
    private const val SIZE_TABLET = 1
    private const val SIZE_MREC = 2

    /**
     * Codes read by getLayoutParams; any value other than POSITION_BOTTOM means top.
     */
    private const val POSITION_TOP = 0
    private const val POSITION_BOTTOM = 1

    @JvmStatic
    fun addListener(listener: UnityBannerAdsListener) {
        runAsyncOnMainThread {
            XMediatorAds.banner.addListener(
                listener = BannerAdsBackgroundListener(listener, backgroundThreadExecutor)
            )
        }
    }

    @JvmStatic
    fun load(placementId: String) {
        runAsyncOnMainThread { XMediatorAds.banner.load(placementId) }
    }

    @JvmStatic
    fun create(activity: Activity, placementId: String, size: Int, position: Int) {
        runAsyncOnMainThread {
            // Replaced on every create, so insets come from the activity passed most recently.
            activityRef = WeakReference(activity)
            XMediatorAds.banner.create(placementId, mapToBannerSize(size))
            // Runs after banner.create because attachBanner looks the view up by placementId and
            // skips a missing one.
            attachBanner(activity, placementId, position)
        }
    }

    /**
     * Adds the banner view over [activity] using the LayoutParam position at [x] dp from the left and [y] dp from the top
     */
    @JvmStatic
    fun create(activity: Activity, placementId: String, size: Int, x: Int, y: Int) {
        runAsyncOnMainThread {
            activityRef = WeakReference(activity)
            XMediatorAds.banner.create(placementId, mapToBannerSize(size))
            attachBanner(activity, placementId, x, y)
        }
    }

    @JvmStatic
    fun setPosition(placementId: String, position: Int) {
        runAsyncOnMainThread {
            XMediatorAds.banner.getView(placementId)?.apply {
                layoutParams = getLayoutParams(position)
                visibility = View.VISIBLE
            }
        }
    }

    @JvmStatic
    fun setAdSpace(placementId: String, adSpace: String?) {
        runAsyncOnMainThread {
            XMediatorAds.banner.setAdSpace(placementId, adSpace)
        }
    }

    /**
     * Sets the position at [x] dp from the left and [y] dp from the top
     */
    @JvmStatic
    fun setPosition(placementId: String, x: Int, y: Int) {
        runAsyncOnMainThread {
            XMediatorAds.banner.getView(placementId)?.apply {
                layoutParams = getLayoutParamsCustom(x, y)
                visibility = View.VISIBLE
            }
        }
    }

    @JvmStatic
    fun show(placementId: String) {
        runAsyncOnMainThread { makeBannerVisible(placementId) }
    }

    @JvmStatic
    fun show(placementId: String, position: Int) {
        runAsyncOnMainThread {
            // setPosition posts its own task to mainThreadExecutor rather than running inside this
            // block, and it also sets VISIBLE.
            setPosition(placementId, position)
            makeBannerVisible(placementId)
        }
    }

    @JvmStatic
    fun show(placementId: String, x: Int, y: Int) {
        runAsyncOnMainThread {
            setPosition(placementId, x, y)
            makeBannerVisible(placementId)
        }
    }

    @JvmStatic
    fun hide(placementId: String) {
        runAsyncOnMainThread {
            XMediatorAds.banner.getView(placementId)?.apply {
                visibility = View.GONE
            }
        }
    }

    private fun makeBannerVisible(placementId: String) {
        XMediatorAds.banner.getView(placementId)?.apply {
            visibility = View.VISIBLE
        }
    }

    private fun attachBanner(activity: Activity, placementId: String, position: Int) {
        XMediatorAds.banner.getView(placementId)?.apply {
            // Attached views start hidden; only show or setPosition make them visible.
            visibility = View.GONE
            // A view that already has a parent is not added again, and this call does not reapply
            // its layout params.
            if (parent == null) {
                activity.addContentView(this, getLayoutParams(position))
                activity.window.decorView.rootView.addOnLayoutChangeListener(BannerOnTopHierarchyLayoutChangeListener(this))
            }
        }
    }

    private fun attachBanner(activity: Activity, placementId: String, x: Int, y: Int) {
        XMediatorAds.banner.getView(placementId)?.apply {
            visibility = View.GONE
            if (parent == null) {
                activity.addContentView(this, getLayoutParamsCustom(x, y))
                activity.window.decorView.rootView.addOnLayoutChangeListener(BannerOnTopHierarchyLayoutChangeListener(this))
            }
        }
    }

    /**
     * Unknown codes fall back to Phone, e.g. 5 gives Banner.Size.Phone.
     */
    private fun mapToBannerSize(size: Int): Banner.Size = when (size) {
        SIZE_PHONE -> Banner.Size.Phone
        SIZE_TABLET -> Banner.Size.Tablet
        SIZE_MREC -> Banner.Size.Mrec
        else -> Banner.Size.Phone
    }

    private fun getLayoutParams(position: Int): FrameLayout.LayoutParams {
        val insets = getSafeInsets()
        return FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            // Example: position 1 gives BOTTOM|CENTER_HORIZONTAL; 0 or any other code, such as 7,
            // gives TOP|CENTER_HORIZONTAL.
            gravity = when (position) {
                POSITION_BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                else -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            // All four cutout insets become margins, whichever edge the banner is anchored to.
            topMargin = insets.top
            leftMargin = insets.left
            rightMargin = insets.right
            bottomMargin = insets.bottom
        }
    }

    private fun getLayoutParamsCustom(x: Int, y: Int): FrameLayout.LayoutParams {
        val insets = getSafeInsets()
        return FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            gravity = Gravity.TOP or Gravity.LEFT
            // x and y are in dp and are scaled by the system density, then truncated: x = 10 at
            // density 2.75 gives 27.5, then 27 px.
            val adjustedLeft = x.toPx().toInt()
            val adjustedTop = y.toPx().toInt()
            // The offset is raised to at least the inset, so with insets.left = 80 and
            // adjustedLeft = 27, leftMargin becomes 80. The right and bottom margins take the
            // insets unchanged.
            leftMargin = if (adjustedLeft < insets.left) insets.left else adjustedLeft
            topMargin = if (adjustedTop < insets.top) insets.top else adjustedTop
            rightMargin = insets.right
            bottomMargin = insets.bottom
        }
    }

    /**
     * Returns zero insets below API 28, or when the activity has been collected, has no root
     * window insets yet, or has no cutout.
     */
    private fun getSafeInsets(): Insets {
        val insets = Insets()
        if (Build.VERSION.SDK_INT < 28) {
            return insets
        }

        val window = activityRef.get()?.window ?: return insets
        val windowInsets = window.decorView.rootWindowInsets ?: return insets
        val cutout = windowInsets.displayCutout ?: return insets

        insets.apply {
            top = cutout.safeInsetTop
            left = cutout.safeInsetLeft
            bottom = cutout.safeInsetBottom
            right = cutout.safeInsetRight
        }
        return insets
    }

    /**
     * Density comes from Resources.getSystem() display metrics, not from the activity's resources.
     */
    private fun Int.toPx(): Float = this * Resources.getSystem().displayMetrics.density

    private fun runAsyncOnMainThread(block: () -> Unit) = mainThreadExecutor.execute { block() }

    private data class Insets(
        var top: Int = 0,
        var bottom: Int = 0,
        var left: Int = 0,
        var right: Int = 0
    )
}
