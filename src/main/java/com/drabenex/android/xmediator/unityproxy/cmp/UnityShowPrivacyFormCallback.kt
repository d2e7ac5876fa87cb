/*
 * Completion callback for showing a privacy form; its error string is nullable.
 */
package com.drabenex.android.xmediator.unityproxy.cmp

interface UnityShowPrivacyFormCallback {
    fun onComplete(error: String?)
}
