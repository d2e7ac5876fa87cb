/*
 * Checks that HostSwitchInterceptor rewrites a request's host to the HostSupplier setting when no
 * host has been saved, keeping path and query. The monitor is built from real parts: a
 * HostsRepository over a fresh DataStore file, a HostSwitcher, and a HostPinger whose PingApi
 * Retrofit builds against the backend. Success is shown by the backend receiving the ping and by
 * the rewritten request keeping the original path and query.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.drabenex.standin.backend.AdBackend
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HostSwitchInterceptorTest {
    /**
     * TemporaryFolder gives each run a fresh DataStore file, so the repository starts with no
     * saved host.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun `with no saved host a request goes to the base URL setting, keeping its path and query`() {
        val backend = AdBackend.shared()
        // HostSupplier.host is global. Pointing it at the backend makes that the target of the
        // rewrite.
        HostSupplier.host = backend.baseUrl()
        val hosts = HostsRepository(PreferenceDataStoreFactory.create { File(folder.root, "hosts.preferences_pb") })
        val pingApi = Retrofit.Builder().baseUrl(backend.baseUrl()).addConverterFactory(GsonConverterFactory.create())
            .build().create(PingApi::class.java)
        val monitor = HostStatusMonitor(HostSwitcher(hosts), HostPinger(pingApi), CoroutineDispatchers())
        val client = OkHttpClient.Builder().addInterceptor(HostSwitchInterceptor(monitor)).build()
        // Baseline count on the shared backend, so only this test's ping is checked.
        val before = backend.requests("xmediator/ping").size

        // Port 9 on this machine is closed: only the rewrite gets this request an answer.
        val response = client.newCall(Request.Builder().url("http://127.0.0.1:9/xmediator/ping?probe=1").build()).execute()

        assertEquals(200, response.code)
        assertEquals(before + 1, backend.requests("xmediator/ping").size)
        // response.request is the request as rewritten, and its path and query must equal those of
        // the original URL.
        assertEquals("/xmediator/ping?probe=1", response.request.url.encodedPath + "?" + response.request.url.encodedQuery)
    }
}
