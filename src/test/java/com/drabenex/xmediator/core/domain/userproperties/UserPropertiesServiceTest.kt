/*
 * Tests two parts of user properties: how UserPropertiesService passes user-id changes to
 * networks, and the in-place custom-properties editor. In the first test, a
 * ConfigurableNetworkManager gets RecordingNetwork registered by class name, and the service is
 * built on that manager. Because the manager, not the test, creates the network, each
 * configuration it receives goes into a list in the companion object. tearDown clears that list
 * and the toggles after every test, so the recorded calls and switches of one test do not show up
 * in another.
 */
package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.api.entities.editCustomProperties
import com.drabenex.xmediator.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.xmediator.core.domain.mediation.ConfigurableNetworkManager
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPropertiesServiceTest {

    /** A network the manager builds by reflection, as it does the adapters. */
    class RecordingNetwork : ConfigurableMediationNetwork {
        override fun update(configuration: MediationAdapterConfiguration) {
            // Appends in arrival order; the test compares the whole list, so both the count and
            // the order of calls matter.
            received += configuration
        }

        companion object {
            /**
             * Static so the test can read what the instance made by the manager received.
             */
            val received = mutableListOf<MediationAdapterConfiguration>()
        }
    }

    @After
    fun tearDown() {
        XMediatorToggles.setInternalToggles(emptySet())
        RecordingNetwork.received.clear()
    }

    @Test
    fun `an update keeps the properties and hands a changed user id to the configured networks`() {
        // The test expects configurations to reach the network with this toggle on.
        XMediatorToggles.setInternalToggles(setOf("mediation_adapter_configuration_enabled"))
        val manager = ConfigurableNetworkManager()
        // For a nested class this is the JVM binary name, with a $ before RecordingNetwork.
        manager.registerNetworkClass(RecordingNetwork::class.java.name)
        val service = UserPropertiesService(manager)

        val properties = UserProperties(userId = "user-1")
        service.update(properties)
        // The service keeps the very object it was given, not an equal copy.
        assertSame(properties, service.userProperties)
        // Same id as before; the expected list holds "user-1" once, so this repeat must not reach
        // the network again.
        service.update(UserProperties(userId = "user-1"))
        service.update(UserProperties(userId = "user-2"))

        // One Updated configuration per id change, in order: the first update with user-1, then
        // the change to user-2.
        assertEquals(
            listOf("user-1", "user-2").map { MediationAdapterConfiguration(MediationAdapterProperty.Updated(it)) },
            RecordingNetwork.received,
        )
    }

    @Test
    fun `custom properties are edited in place through the editor`() {
        val properties = UserProperties(
            userId = "user-1",
            customProperties = CustomProperties.Builder().addString("level", "3").addBoolean("vip", true).build(),
        )
        // The lambda adds "coins" and removes "level" on the editor it receives.
        val edited = properties.editCustomProperties { it.addInt("coins", 10).remove("level") }

        // The editor returns the same UserProperties object, so the change is made to properties
        // itself.
        assertSame(properties, edited)
        // Result: vip kept, coins added, level gone.
        assertEquals(mapOf("vip" to true, "coins" to 10), properties.customProperties.all)
    }
}
