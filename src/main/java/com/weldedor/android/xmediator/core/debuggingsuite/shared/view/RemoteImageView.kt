/*
 * Shows an image fetched by URL from the shared image downloader, keeping at most one download job
 * per view. Calling setImageUrl cancels any running job, clears the picture and starts collecting
 * the downloader's flow. Detaching from the window or calling onViewRecycled cancels that job, and
 * nothing restarts it on reattach, so the URL must be set again.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class RemoteImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ImageView(context, attrs, defStyleAttr, defStyleRes) {
    init {
        // The container's application is read here but its value is not used.
        DependencyContainer.application
    }

    private val imageDownloader: ImageDownloader =
        DependencyContainer.imageDownloader
    private val scope = CoroutineScope(CoroutineDispatchers().main)
    /**
     * Handle of the current download; cancelling it stops updates from a URL the view no longer
     * shows.
     */
    private var imageJob: Job? = null

    init {
        addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = Unit

                override fun onViewDetachedFromWindow(v: View) {
                    imageJob?.cancel()
                    imageJob = null
                }
            },
        )
    }

    fun onViewRecycled() {
        imageJob?.cancel()
        imageJob = null
    }

    fun setImageUrl(url: String) {
        // Cancel first so that a slower, earlier download cannot overwrite the new URL's image.
        imageJob?.cancel()
        imageJob = null

        // Clears the previous picture so that it is not shown while the new one loads.
        setImageDrawable(null)

        imageJob = scope.launch {
            imageDownloader.getImage(url).collect { image ->
                if (image != null) {
                    this@RemoteImageView.setImageBitmap(image)
                } else {
                    setImageResource(
                        R.drawable.com_weldedor_drawable_baseline_image_not_supported,
                    )
                }
            }
        }
    }
}
