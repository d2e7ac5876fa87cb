/*
 * Checks that XMediatorToggles derives each flag from the set last passed to setInternalToggles. A
 * new set replaces the earlier one rather than adding to it. The toggles are global, so the @After
 * method resets them to an empty set and later tests start with every toggle off.
 */
package com.drabenex.xmediator.core.foundations

import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class XMediatorTogglesTest {
    @After
    fun reset() = XMediatorToggles.setInternalToggles(emptySet())

    @Test
    fun `a toggle is on only while the last server list names it`() {
        XMediatorToggles.setInternalToggles(setOf("app_open_ad_enabled", "autorefresh_network_sdk_applovin"))
        assertTrue(XMediatorToggles.isAppOpenAdEnabled)
        // "AppLovin" is accepted against the lowercase entry, so the network name's case does not
        // matter here. "ironsource" has no entry and is off.
        assertTrue(XMediatorToggles.autorefreshNetworkSdkEnabled("AppLovin"))
        assertFalse(XMediatorToggles.autorefreshNetworkSdkEnabled("ironsource"))
        assertFalse(XMediatorToggles.isInstanceCachingEnabled())

        // This set replaces the previous one, so app open turns off while instance caching turns
        // on.
        XMediatorToggles.setInternalToggles(setOf("instance_caching_enabled"))
        assertFalse(XMediatorToggles.isAppOpenAdEnabled)
        assertTrue(XMediatorToggles.isInstanceCachingEnabled())
        // all returns exactly the last set given, with nothing kept from before.
        assertEquals(setOf("instance_caching_enabled"), XMediatorToggles.all)
    }
}
