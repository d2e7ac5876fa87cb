/*
 * Opens LevelPlay's integration test suite on a bare activity with no SDK initialized. It checks
 * that the user is told to reopen the app, and that the next init then turns the suite on.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import com.drabenex.xmediator.core.domain.core.Either
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * LevelPlay's test suite asked for when the partner did not enable it at init.
 */
@RunWith(RobolectricTestRunner::class)
class LevelPlayTestSuiteTest {

    @Test
    fun `without the suite enabled, opening it asks to reopen the app and enables it at the next init`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        openIntegrationTestSuite(activity)

        assertEquals("You need to reopen the app to launch the Test Suite.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        val params = (LevelPlayInitParams.createFrom(mapOf("app_key" to "standin-levelplay-app-key")) as Either.Success).value
        // The params carry only app_key, so the toggle is expected to be on because of the earlier
        // open call.
        LevelPlayToggles.readFrom(params, activity)
        assertTrue(LevelPlayToggles.enableIntegrationTestSuite)
    }
}
