/*
 * Watches the outcome of each request sent to the current host and decides whether to ping that
 * host, rotate to the next host, refresh the host list or move back to the first (main) host.
 * onRequestFailure and onResponse first compare the request's host with hostService's current
 * host, so outcomes from an earlier host are ignored. Pings run in a background scope on the io
 * dispatcher, and the shared pingInProgress flag stops a new ping from launching while one is
 * running. A false ping result or an IOException from the pinger leads to hostService.switchHost.
 * A response carrying the x3m-hosts header updates the host list and can trigger the one-time
 * main-host check.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Response
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean

class HostStatusMonitor(
    val hostService: HostSwitcher,
    private val pingVerifier: HostPinger,
    coroutineDispatchers: CoroutineDispatchers,
) {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, so later pings and
     * host updates can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.io)
    /**
     * Cleared on the first "check-main" header and never set back, so the main-host attempt
     * happens at most once per instance.
     */
    private var canCheckMainHost = true
    /**
     * Shared by all three ping paths: set when a launched ping starts, cleared after it returns or
     * throws IOException.
     */
    private val pingInProgress = AtomicBoolean(false)

    fun onRequestFailure(error: IOException, requestUrl: HttpUrl) {
        val requestHost = requestUrl.host
        // Only host names are compared, not scheme, port or path, so a failure for any path on the
        // current host counts.
        if (requestUrl.host == hostService.getCurrentHost().toHttpUrl().host) {
            // Excluded UnknownHostExceptions are ignored; any other error triggers a ping.
            if (XMediatorToggles.excludeUnknownHostExceptionEnabled &&
                error is UnknownHostException
            ) {
                XMediatorLogger.debug(HostSwitchLogCategory.TAG) { excludedErrorMessage(error) }
                return
            }
            XMediatorLogger.warning(HostSwitchLogCategory.TAG) { hostProblemMessage(error, requestUrl) }
            val httpsHost = withHttps(requestHost)
            // If a ping is already running, this failure is only logged and causes no extra ping
            // or switch.
            if (!pingInProgress.get()) {
                scope.launch {
                    try {
                        pingInProgress.set(true)
                        val goodPing = pingVerifier.ping(httpsHost)
                        // The flag is cleared before switching, so a failure seen during the
                        // switch can start a new ping.
                        pingInProgress.set(false)
                        if (!goodPing) {
                            XMediatorLogger.warning(HostSwitchLogCategory.TAG) { badPingMessage() }
                            hostService.switchHost(httpsHost)
                        } else {
                            XMediatorLogger.debug(HostSwitchLogCategory.TAG) { keepingHostMessage(httpsHost) }
                        }
                    } catch (error: IOException) {
                        // An IOException from the pinger is treated like a bad ping: the flag is
                        // cleared and the host is rotated.
                        XMediatorLogger.warning(HostSwitchLogCategory.TAG) { exceptionMessage(error) }
                        pingInProgress.set(false)
                        hostService.switchHost(httpsHost)
                    }
                }
            }
        } else {
            // The request went to a host other than the current one, for example one sent before a
            // switch, so it is ignored.
            XMediatorLogger.debug(HostSwitchLogCategory.TAG) { previousHostMessage() }
        }
    }

    /**
     * A code 801 response counts as having headers, so it never triggers a ping. Any other
     * response needs a non-empty x3m-hosts header.
     */
    private fun hasHostHeaders(preResponse: Response): Boolean {
        if (preResponse.code == 801) {
            XMediatorLogger.debug(HostSwitchLogCategory.TAG) { pacingMessage() }
            return true
        }
        return !preResponse.headers["x3m-hosts"].isNullOrEmpty()
    }

    private fun withHttps(host: String) = when {
        !host.startsWith("https://") -> "https://" + host
        else -> host
    }

    @Suppress("LongMethod", "ComplexMethod")
    fun onResponse(response: Response, requestUrl: HttpUrl) {
        val responseHost = requestUrl.host
        // Unlike onRequestFailure, a response from a non-current host returns here without
        // logging.
        if (requestUrl.host != hostService.getCurrentHost().toHttpUrl().host) return
        val failedHost = responseHost
        // A missing hosts header (on a response other than 801) is handled as a host failure,
        // using the same ping-and-rotate path as onRequestFailure.
        if (!hasHostHeaders(response)) {
            XMediatorLogger.warning(HostSwitchLogCategory.TAG) { noHeaderMessage(requestUrl, response) }
            val httpsHost = withHttps(failedHost)
            if (!pingInProgress.get()) {
                scope.launch {
                    try {
                        pingInProgress.set(true)
                        val goodPing = pingVerifier.ping(httpsHost)
                        pingInProgress.set(false)
                        if (!goodPing) {
                            XMediatorLogger.warning(HostSwitchLogCategory.TAG) { badPingMessage() }
                            hostService.switchHost(httpsHost)
                        } else {
                            XMediatorLogger.debug(HostSwitchLogCategory.TAG) { keepingHostMessage(httpsHost) }
                        }
                    } catch (error: IOException) {
                        XMediatorLogger.warning(HostSwitchLogCategory.TAG) { exceptionMessage(error) }
                        pingInProgress.set(false)
                        hostService.switchHost(httpsHost)
                    }
                }
            }
            return
        }
        // On an 801 response the header may be absent, so the list update is skipped, but
        // checkMainHost still runs below.
        val newHostString = response.headers["x3m-hosts"]
        if (!newHostString.isNullOrEmpty()) {
            scope.launch {
                val newHosts = ArrayList<String>()
                for (host in newHostString.split(",")) {
                    newHosts.add(withHttps(host))
                }
                // updateHosts returns early when the new list equals the cached non-empty one, so
                // repeated identical headers are not saved again.
                hostService.updateHosts(newHosts)
            }
        }
        checkMainHost(response)
    }

    @Suppress("LongMethod")
    fun checkMainHost(preResponse: Response) {
        // Requires the exact header value "check-main". The once-only flag is cleared before the
        // ping check, so the attempt is used up even if a ping is already running.
        if (preResponse.headers["x3m-host-strategy"] == "check-main" && canCheckMainHost) {
            canCheckMainHost = false
            // The first list entry is the main host. Only its host name is pinged, with https
            // added.
            val mainHost = hostService.getHosts().first().toHttpUrl()
            val httpsHost = withHttps(mainHost.host)
            XMediatorLogger.warning(HostSwitchLogCategory.TAG) { switchingToMainMessage(httpsHost) }
            if (!pingInProgress.get()) {
                scope.launch {
                    try {
                        pingInProgress.set(true)
                        val goodPing = pingVerifier.ping(httpsHost)
                        pingInProgress.set(false)
                        if (goodPing) {
                            XMediatorLogger.debug(HostSwitchLogCategory.TAG) { successMessage(mainHost) }
                            // The list is read again after the ping, so the entry set as current
                            // is the first one at that moment.
                            val newHost = hostService.getHosts().first()
                            // This sets the in-memory current host directly, without switchHost's
                            // match check, and then saves the choice through the repository.
                            hostService.setCurrentHost(newHost)
                            hostService.hostsRepository.switchHost(newHost)
                        } else {
                            XMediatorLogger.warning(HostSwitchLogCategory.TAG) { failureMessage(mainHost) }
                        }
                    } catch (error: IOException) {
                        // On an IOException the main-host attempt is dropped and the current host
                        // is kept. No rotation happens here.
                        pingInProgress.set(false)
                        XMediatorLogger.warning(HostSwitchLogCategory.TAG) {
                            pingErrorMessage(
                                error,
                                mainHost
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * These builders make the log text and are only called inside the logger lambdas above.
     */
    companion object {
        @Suppress("MaxLineLength")
        private fun previousHostMessage(): String {
            return "Potential problem, but of a previous host, so ignoring."
        }

        private fun hostProblemMessage(error: IOException, requestUrl: HttpUrl): String {
            return "Potential host problem, error ${error.javaClass} for $requestUrl. Will ping."
        }

        private fun excludedErrorMessage(error: IOException): String {
            return "Error ${error.javaClass} is Excluded, so ignoring."
        }

        @Suppress("MaxLineLength")
        private fun noHeaderMessage(requestUrl: HttpUrl, preResponse: Response): String {
            return "Potential host problem, no x3m-hosts header found for $requestUrl - code: ${preResponse.code}. Will ping."
        }

        private fun pacingMessage(): String {
            return "HTTP Code Pacing detected. Ignoring headers."
        }

        private fun switchingToMainMessage(httpsHost: String): String {
            return "Trying to switch to main host $httpsHost."
        }

        private fun badPingMessage(): String {
            return "Bad ping, switching to next current host"
        }

        @Suppress("MaxLineLength")
        private fun exceptionMessage(error: IOException): String {
            return "Exception ${error.javaClass} when ping, switching to next current host"
        }

        private fun keepingHostMessage(httpsHost: String): String {
            return "Successful ping, keeping current host $httpsHost."
        }

        private fun successMessage(mainHost: HttpUrl): String {
            return "Successful ping, switching to main host $mainHost."
        }

        private fun failureMessage(mainHost: HttpUrl): String {
            return "Bad ping, couldn't switch to main host $mainHost."
        }

        @Suppress("MaxLineLength")
        private fun pingErrorMessage(error: IOException, mainHost: HttpUrl): String {
            return "Bad ping, error ${error.javaClass}. Couldn't switch to main host $mainHost."
        }
    }
}
