/*
 * Checks that with settings_pre_init_enabled turned on before the first start, startWith sends a
 * settings request ahead of the init request. The init request then reports the settings outcome
 * in its x3m-settings header.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.MainLooper
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A process whose previous session turned on settings_pre_init_enabled starts through the settings
 * pre-init step (its own JVM: the container picks the step once).
 */
@RunWith(RobolectricTestRunner::class)
class SettingsPreInitTest {

    @Test
    fun `with settings pre-init on, startWith syncs the settings before the init request, which reports them ok`() {
        val backend = AdBackend.shared()
        HostSupplier.host = backend.baseUrl()
        // Must happen before startWith, because the step is chosen once, when the container is
        // first built in this process.
        XMediatorToggles.setInternalToggles(setOf("settings_pre_init_enabled"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result: InitResult? = null

        XMediatorAds.startWith(activity, "demoorg-demoapp-android") { result = it }
        MainLooper.runUntil { result != null }

        assertTrue(result is InitResult.Success)
        val paths = backend.requests().map { it.path }
        // indexOf returns -1 when a path is absent. The range 0 until the init index therefore
        // needs the settings request to exist and to come first. The path list is the failure
        // message.
        assertTrue(paths.toString(), paths.indexOf("xmediator/settings") in 0 until paths.indexOf("xmediator/init"))
        // single also requires exactly one init request from this process.
        assertEquals("ok", backend.requests("xmediator/init").single().header("x3m-settings"))
    }
}
