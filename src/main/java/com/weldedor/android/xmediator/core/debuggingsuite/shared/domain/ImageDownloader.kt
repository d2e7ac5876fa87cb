/*
 * Declares image loading by URL, exposed as flows of a bitmap or drawable that may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import kotlinx.coroutines.flow.Flow

interface ImageDownloader {

    fun getImage(url: String): Flow<Bitmap?>
    fun getImageDrawable(url: String, context: Context): Flow<Drawable?>
}
