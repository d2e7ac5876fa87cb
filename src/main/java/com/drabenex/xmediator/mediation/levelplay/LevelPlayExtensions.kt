/*
 * Converts between LevelPlay SDK types and XMediator domain types, and opens the LevelPlay Test
 * Suite. Revenue is multiplied by 1000 to give eCPM, and absent values become empty extras maps.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.AlertDialog
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.impression.LevelPlayImpressionData

/**
 * Scales revenue per impression to eCPM, so revenue 0.002 gives 2.0.
 */
internal val LevelPlayAdInfo.ecpm: Float
    get() = (revenue * 1000).toFloat()

/**
 * A null value yields an empty map, so callers can merge the result without a null check.
 */
fun Float?.toExtrasMap(): Map<String, Any> =
    if (this == null) emptyMap() else mapOf("reported_ecpm" to this)

/**
 * Sizes other than Phone, Tablet and Mrec fall back to BANNER.
 */
fun BannerSize.toLevelPlayAdSize(): LevelPlayAdSize =
    when (this) {
        BannerSize.Phone -> LevelPlayAdSize.BANNER
        BannerSize.Tablet -> LevelPlayAdSize.LEADERBOARD
        BannerSize.Mrec -> LevelPlayAdSize.MEDIUM_RECTANGLE
        else -> LevelPlayAdSize.BANNER
    }

/**
 * Missing revenue gives an eCPM of 0, and a missing ad network gives empty extras. Revenue 0.0015
 * gives 1.5.
 */
fun LevelPlayImpressionData.toAdapterImpressionInfo(): AdapterImpressionInfo =
    AdapterImpressionInfo(
        ecpm = (revenue?.toFloat() ?: 0f) * 1000f,
        extras = adNetwork?.let { mapOf("reported_sub_network" to it) } ?: emptyMap()
    )

/**
 * Opens the LevelPlay Test Suite.
 *
 * Requires [LevelPlayToggles.enableIntegrationTestSuite] to be true.
 * Otherwise sets the test suite flag and shows a dialog asking to reopen the app.
 */
fun openIntegrationTestSuite(context: Context) {
    if (LevelPlayToggles.enableIntegrationTestSuite) {
        LevelPlay.launchTestSuite(context.applicationContext)
    } else {
        // The flag is stored before the dialog is shown, so it stays set even if the user
        // dismisses the dialog.
        LevelPlayAdapterPrefs.setTestSuiteFlag(context)
        AlertDialog.Builder(context)
            .setTitle("LevelPlay Test Suite")
            .setMessage("You need to reopen the app to launch the Test Suite.")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
