/*
 * Fetches ad markup through AdmApi asynchronously and reports through the callback rather than
 * returning a value. Success carries the whole body as text; any failure carries a Throwable.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.infrastructure

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.mediation.prebid_mobile.domain.AdmRepository
import com.drabenex.xmediator.mediation.prebid_mobile.infrastructure.network.AdmApi
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * A reply that is not 2xx, or has no body, is an error like a failed call.
 */
internal class AdmRepositoryDefault(private val api: AdmApi) : AdmRepository {

    override fun getAdm(url: String, callback: (Either<Throwable, String>) -> Unit) {
        api.getAdm(url).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body()
                // Both a 204 reply with no body and a 404 with an error body end as HttpException.
                // body.string() reads the whole body into memory and closes it.
                callback(if (response.isSuccessful && body != null) success(body.string()) else error(HttpException(response)))
            }

            // Network failures and cancelled calls arrive here, not in onResponse, and are passed
            // on unchanged.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback(error(t))
            }
        })
    }
}
