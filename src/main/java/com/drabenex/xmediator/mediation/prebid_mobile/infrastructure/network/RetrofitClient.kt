package com.drabenex.xmediator.mediation.prebid_mobile.infrastructure.network

import com.drabenex.xmediator.core.utils.HostSupplier
import retrofit2.Retrofit

internal object RetrofitClient {
    /**
     * Retrofit needs a base URL; the calls made through it give whole URLs.
     */
    val client: Retrofit by lazy {
        // Built on first use, so HostSupplier.host is read then rather than at class load.
        Retrofit.Builder()
            .baseUrl(HostSupplier.host)
            .build()
    }
}
