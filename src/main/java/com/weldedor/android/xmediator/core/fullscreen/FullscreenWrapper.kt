/*
 * The contract each per-format ad wrapper fulfils for the autoloading layer.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity

interface FullscreenWrapper<T> {
    val ad: T
    fun isReady(): Boolean
    fun load()
    fun destroy()
    fun show(activity: Activity, adSpace: String? = null)
}
