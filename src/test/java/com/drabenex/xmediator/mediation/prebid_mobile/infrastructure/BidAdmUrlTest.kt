/*
 * Checks that BidAdmUrl fetches markup from a bid's URL, using a MockWebServer that is started and
 * set as HostSupplier's host before each test. fetch turns the callback into a CompletableFuture,
 * so each test can take the Either result synchronously.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.infrastructure

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.HostSupplier
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * A bid whose adm is a URL: the markup is fetched from it (a server on 127.0.0.1 stands for the
 * bidder's markup host).
 */
@RunWith(RobolectricTestRunner::class)
class BidAdmUrlTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        HostSupplier.host = server.url("/").toString()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun fetch(): Either<AdapterLoadError, String> {
        val result = CompletableFuture<Either<AdapterLoadError, String>>()
        BidAdmUrl(server.url("/adm/bid-1?fmt=vast").toString(), "[test]").getAdm { result.complete(it) }
        // get throws TimeoutException if the callback has not run within 10 seconds, so the test
        // fails instead of hanging.
        return result.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun `the markup is the body fetched from the bid's URL`() {
        server.enqueue(MockResponse().setBody("<VAST version=\"4.0\">\n<Ad/>\n</VAST>"))
        assertEquals("<VAST version=\"4.0\">\n<Ad/>\n</VAST>", (fetch() as Either.Success).value)
        // The recorded path keeps the query string, showing that the bid's URL was requested as
        // given.
        assertEquals("/adm/bid-1?fmt=vast", server.takeRequest().path)
    }

    @Test
    fun `a failed fetch is a RequestFailed load error`() {
        server.enqueue(MockResponse().setResponseCode(404))
        val error = fetch() as Either.Error
        // The cast fails unless the error is RequestFailed, and a 404 response must carry this
        // adapterCode.
        assertEquals(100101, (error.error as AdapterLoadError.RequestFailed).adapterCode)
    }
}
