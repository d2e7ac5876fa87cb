/*
 * Runs PropertyRegistry's providers under Robolectric and checks which keys each info level
 * yields, memory values in megabytes, the carrier toggle, and the network type as connectivity
 * callbacks arrive. Each test first sets system state through shadows and then calls setUp, which
 * installs the default and custom providers and runs PropertiesInitializer. tearDown closes the
 * registry, empties its providers and clears the internal toggles, so the next test starts fresh.
 */
package com.drabenex.android.xmediator.device_properties

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.drabenex.android.xmediator.device_properties.device.custom.CustomPropertiesProvider
import com.drabenex.android.xmediator.device_properties.device.hardware.HardwarePropertiesProvider
import com.drabenex.android.xmediator.device_properties.device.lifecycle.LifecyclePropertiesProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProperties
import com.drabenex.android.xmediator.device_properties.device.network.NetworkConnectivityProvider
import com.drabenex.android.xmediator.device_properties.device.network.NetworkTypeProvider
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareInfoProvider
import com.drabenex.android.xmediator.device_properties.device.software.WebViewInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.DevicePropertyType
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyKey
import com.drabenex.android.xmediator.device_properties.domain.toKey
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class PropertyRegistryTest {

    private val application = RuntimeEnvironment.getApplication()
    /**
     * The providers used by most calls below; the lifecycle and WebView providers are checked only
     * in their own call.
     */
    private val all = listOf(
        SoftwareInfoProvider::class, NetworkConnectivityProvider::class, HardwarePropertiesProvider::class,
        NetworkTypeProvider::class, MemoryProperties::class, CustomPropertiesProvider::class,
    )

    /**
     * Not annotated, so each test can set shadows and toggles before the providers start.
     */
    private fun setUp() {
        // What DevicePropertiesSetup does at init.
        PropertyRegistry.providers = PropertyRegistry.defaultProviders + PropertyRegistry.customProvider
        PropertiesInitializer(application).initialize()
    }

    /**
     * Also called in the middle of a test to restart the registry under a new toggle.
     */
    @After
    fun tearDown() {
        PropertyRegistry.close()
        PropertyRegistry.providers = emptyList()
        XMediatorToggles.setInternalToggles(emptySet())
    }

    @Test
    fun `each level adds its properties and the readers get Int memory values`() {
        val memory = ActivityManager.MemoryInfo().apply {
            // Values are given in bytes, and the asserts below expect whole megabytes back.
            totalMem = 4096L * 1048576
            availMem = 1024L * 1048576
            threshold = 256L * 1048576
        }
        // Set before setUp, so the memory provider sees these values.
        shadowOf(application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setMemoryInfo(memory)
        setUp()
        // Added after setUp, and expected unchanged at both LOW and HIGH.
        PropertyRegistry.addCustomProperty(DevicePropertyType.ADS_IFA.toKey() to "ifa-1")

        // LOW includes the model but none of the MEDIUM-only keys checked here.
        val low = PropertyRegistry.collectProperties(all, InfoLevel.LOW)
        assertEquals(4096, low.getPropertyOrDefault<Int>(PropertyKey.MEMORY_TOTAL, -1))
        assertEquals(1024, low.getPropertyOrDefault<Int>(PropertyKey.MEMORY_FREE, -1))
        // 1024 free out of 4096 total gives 25 percent, read back as an Int.
        assertEquals(25, low.getPropertyOrDefault<Int>(PropertyKey.MEMORY_FREE_PERCENTAGE, -1))
        assertEquals(256, low.getPropertyOrDefault<Int>(PropertyKey.MEMORY_THRESHOLD, -1))
        assertEquals("ifa-1", low["ads_ifa"])
        assertTrue("hardware_model" in low)
        assertFalse("hardware_density_dpi" in low)
        assertFalse("memory_app_max" in low)
        assertFalse("software_os_version_security_patch" in low)

        // MEDIUM adds the density, the app memory limit and the security patch, but not the board
        // or the codename.
        val medium = PropertyRegistry.collectProperties(all, InfoLevel.MEDIUM)
        assertTrue(medium.getPropertyOrDefault<Int>(PropertyKey.HARDWARE_DENSITY_DPI, 0) > 0)
        assertTrue(medium.getPropertyOrDefault<Int>(PropertyKey.MEMORY_APP_MAX, -1) > 0)
        assertTrue("software_os_version_security_patch" in medium)
        assertFalse("hardware_board" in medium)
        assertFalse("software_os_version_codename" in medium)

        // HIGH adds the board and the codename.
        val high = PropertyRegistry.collectProperties(all, InfoLevel.HIGH)
        assertTrue("hardware_board" in high)
        assertTrue("software_os_version_codename" in high)
        assertEquals("ifa-1", high["ads_ifa"])

        // UNSET takes each provider's own default: hardware HIGH, memory and software LOW.
        val unset = PropertyRegistry.collectProperties(all, InfoLevel.UNSET)
        assertTrue("hardware_board" in unset)
        assertFalse("memory_app_max" in unset)
        assertFalse("software_os_version_codename" in unset)

        // The asserts accept a set of values rather than one, since only the key's presence and
        // form are checked.
        val appStatus = PropertyRegistry.collectProperties(
            listOf(LifecyclePropertiesProvider::class, WebViewInfoProvider::class), InfoLevel.UNSET,
        )
        assertTrue(appStatus["lifecycle_app_visibility"] in setOf("foreground", "background"))
        assertTrue(appStatus["lifecycle_status"] in setOf("resumed", "paused", "created", "unknown"))
        assertTrue("web_view_package_name" in appStatus)
    }

    @Test
    fun `the carrier is read only behind its toggle`() {
        shadowOf(application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
            .setNetworkOperatorName("Carrier One")
        setUp()
        // Without the toggle the key is present but empty, although the shadow has an operator
        // name.
        assertEquals("", PropertyRegistry.collectProperties(all, InfoLevel.LOW)["carrier"])

        // Restarts the registry so that the new toggle is read by a fresh setUp.
        tearDown()
        XMediatorToggles.setInternalToggles(setOf("carrier_info_enabled"))
        setUp()
        assertEquals("Carrier One", PropertyRegistry.collectProperties(all, InfoLevel.LOW)["carrier"])
    }

    @Test
    fun `the network type follows the connectivity callbacks`() {
        setUp()
        // With no callback yet, the type is unavailable.
        assertEquals("unavailable", PropertyRegistry.collectProperties(all, InfoLevel.LOW)["connection_type"])

        val connectivity = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).setLinkDownstreamBandwidthKbps(5000)
        shadowOf(capabilities).setLinkUpstreamBandwidthKbps(1000)
        // Calls every registered callback directly, as the system would on a change.
        shadowOf(connectivity).networkCallbacks.forEach {
            it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities)
        }

        val properties = PropertyRegistry.collectProperties(all, InfoLevel.LOW)
        // The bandwidths come back as the numbers given to the shadow.
        assertEquals(5000, properties["downstream"])
        assertEquals(1000, properties["upstream"])
        // Either value is accepted, since the exact type comes from the network Robolectric
        // provides.
        assertTrue(properties["connection_type"] in setOf("wifi", "cellular"))

        // Losing the network turns the type back to unavailable.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        assertEquals("unavailable", PropertyRegistry.collectProperties(all, InfoLevel.LOW)["connection_type"])
    }
}
