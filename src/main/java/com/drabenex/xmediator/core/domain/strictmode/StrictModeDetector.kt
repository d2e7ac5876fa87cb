package com.drabenex.xmediator.core.domain.strictmode

import android.os.Handler
import android.os.Looper
import android.os.StrictMode

/**
 * Turns on StrictMode's detection, logging each violation: the VM policy for the process and the
 * thread policy for the main thread.
 */
internal object StrictModeDetector {
    fun detect() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build())
        // A thread policy applies only to the thread that sets it, hence the post to the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
        }
    }
}
