/*
 * Turns image URLs into bitmaps or drawables as cold flows that run on the IO dispatcher. getImage
 * checks the shared in-memory repository first, downloads on a miss and stores only non-null
 * results. getImageDrawable wraps that same bitmap with the given context's resources.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads each URL once; a failed download or an undecodable body gives null and is tried again
 * on the next request.
 */
internal class OkHttpImageDownloader(
    private val okHttpClient: OkHttpClient,
    private val imagesRepository: InMemoryImagesRepository,
) : ImageDownloader {

    override fun getImage(url: String): Flow<Bitmap?> = flow {
        // A null result is not saved, so the next collection for that URL tries the network again.
        emit(imagesRepository.get(url) ?: download(url)?.also { imagesRepository.save(url, it) })
    }.flowOn(Dispatchers.IO)

    /**
     * A null bitmap stays null, so callers must handle a missing drawable.
     */
    override fun getImageDrawable(url: String, context: Context): Flow<Drawable?> =
        getImage(url).map { image -> image?.let { BitmapDrawable(context.resources, it) } }

    /**
     * Gives null on a non-successful status, a missing body or bytes that BitmapFactory cannot
     * decode.
     */
    private fun download(url: String): Bitmap? = try {
        // use closes the response on every branch, including when decoding fails.
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) response.body?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } else null
        }
    } catch (e: Exception) {
        // Any exception from the call or from reading the body is logged and turned into null, so
        // collectors never see an error.
        XMediatorLogger.warning(Category.debuggingSuite) { "Image $url not downloaded: ${e.message}" }
        null
    }
}
