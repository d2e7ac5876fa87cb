package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * A host is healthy when the ping endpoint answers with a success status.
 */
class HostPinger(private val pingApi: PingApi) {
    /**
     * isSuccessful is true for any status from 200 to 299.
     */
    suspend fun ping(host: String): Boolean {
        XMediatorLogger.debug(HostSwitchLogCategory.TAG) { "Pinging $host" }
        return pingApi.ping().isSuccessful
    }
}
