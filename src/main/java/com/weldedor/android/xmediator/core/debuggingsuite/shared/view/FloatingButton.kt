/*
 * Shows a short-lived button over an activity's window and runs a callback when it is tapped.
 * showIn inflates the layout into the window's root view and starts runCloseTimeOut. After five
 * seconds, that method slides the button off to the right and removes it. A companion flag shared
 * by every instance keeps showIn from adding a second button. The flag is set when the button is
 * shown and cleared either by a tap or at the end of the slide-out.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FloatingButton {

    /**
     * Coroutines on this scope run on the main thread, so the delayed animation and view removal
     * touch views from that thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    internal fun showIn(activity: Activity, @LayoutRes layout: Int, onClick: () -> Unit) {
        val activityClassName = activity.javaClass.name

        // Activities in the debugging suite's own package never get the button.
        if (activityClassName.startsWith("com.weldedor.android.xmediator.core.debuggingsuite")) {
            return
        }

        // Returns while any instance has a button on screen.
        if (shown.get()) return
        shown.set(true)

        // The root view of the content view is the window's top view, so the button sits over the
        // whole window.
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content).rootView as ViewGroup
        val buttonView = LayoutInflater.from(activity)
            .inflate(layout, rootView, false).apply {
                // A tap runs the callback, detaches the button and clears the flag so a later
                // showIn can add a new one.
                setOnClickListener {
                    onClick.invoke()
                    rootView.removeView(this)
                    shown.set(false)
                }
                visibility = View.INVISIBLE
            }

        // The height is read at call time. Before layout it is 0, which makes topMargin 0.
        val screenHeight = rootView.height

        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

        // For example, a root height of 2000 px gives a topMargin of 500.
        params.topMargin = screenHeight / 4

        rootView.addView(buttonView, params)

        buttonView.visibility = View.VISIBLE

        runCloseTimeOut(rootView, buttonView)
    }

    // Waits a few seconds, then slides the button out and removes it
    private fun runCloseTimeOut(rootView: ViewGroup, buttonView: View) {
        scope.launch {
            delay(5000L)

            // Moves the button right by its own width over 300 ms with acceleration. Removal and
            // the flag reset wait for the animation to end.
            ObjectAnimator.ofFloat(buttonView, "translationX", 0f, buttonView.width.toFloat()).apply {
                duration = 300
                interpolator = AccelerateInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        removeView(rootView, buttonView)
                    }
                })
                start()
            }
        }
    }

    /**
     * Clearing the flag here lets the next showIn display a button again.
     */
    private fun removeView(rootView: ViewGroup, view: View) {
        rootView.removeView(view)
        shown.set(false)
    }

    /**
     * Slides the button in from 88 dp to the right over 300 ms. When that ends, it starts the
     * close timeout on the given instance.
     */
    private fun animate(
        buttonView: View,
        floatingDebugButton: FloatingButton,
        activity: Activity,
        rootView: ViewGroup
    ) {
        scope.launch {
            // Animate the button sliding in from the right
            ObjectAnimator.ofFloat(buttonView, "translationX", dpToPx(activity, 88), 0f).apply {
                duration = 300
                interpolator = DecelerateInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        floatingDebugButton.runCloseTimeOut(rootView, buttonView)
                    }
                })
                start()
            }
        }
    }

    private fun dpToPx(activity: Activity, dp: Int): Float {
        val density = activity.resources.displayMetrics.density
        // For example, 88 dp at density 2.75 gives 242.0 px.
        return (dp * density).roundToInt().toFloat()
    }

    companion object {
        /**
         * Because it lives in the companion object, this flag is shared by every FloatingButton
         * instance.
         */
        val shown = AtomicBoolean(false)
    }
}
