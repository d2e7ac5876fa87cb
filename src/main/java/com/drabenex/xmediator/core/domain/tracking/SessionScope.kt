package com.drabenex.xmediator.core.domain.tracking

/**
 * What this session holds when an event is sent: the ad repository's cache counts ("sns").
 */
internal data class SessionScope(val report: AdRepositoryReport)
