package com.drabenex.xmediator.mediation.prebid_mobile.infrastructure.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Retrofit service that downloads ad markup as a raw body.
 */
internal interface AdmApi {
    /**
     * The bid's whole URL; the client's base URL is not used.
     */
    @GET
    fun getAdm(@Url url: String): Call<ResponseBody>
}
