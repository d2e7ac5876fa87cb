/*
 * Persists a single boolean test-suite flag in private shared preferences. The flag defaults to
 * false, and this object can only set it to true, never clear it.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

object LevelPlayAdapterPrefs {

    private const val PREFS_NAME = "x3m_levelplay_test_suite_prefs"
    private const val KEY_FLAG = "x3m_integration_test_suite_flag"

    private fun Context.prefs(): SharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isTestSuiteFlagSet(context: Context): Boolean =
        context.prefs().getBoolean(KEY_FLAG, false)

    fun setTestSuiteFlag(context: Context) {
        context.prefs().edit { putBoolean(KEY_FLAG, true) }
    }
}
