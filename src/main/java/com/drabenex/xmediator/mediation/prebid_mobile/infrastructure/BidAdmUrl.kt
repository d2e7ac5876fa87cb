/*
 * Treats adm as a URL and fetches the markup through an AdmRepository, logging each step. It then
 * hands the outcome to the callback. A success is forwarded unchanged. Any repository error
 * becomes AdapterLoadError.RequestFailed with code 100101 and the error's message.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.infrastructure

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.prebid_mobile.domain.AdmRepository
import com.drabenex.xmediator.mediation.prebid_mobile.domain.BidAdm
import com.drabenex.xmediator.mediation.prebid_mobile.infrastructure.network.AdmApi
import com.drabenex.xmediator.mediation.prebid_mobile.infrastructure.network.RetrofitClient
import com.drabenex.xmediator.mediation.prebid_mobile.utils.prebidMobile

internal class BidAdmUrl(
    private val adm: String,
    private val logTag: String,
    private val admRepository: AdmRepository = AdmRepositoryDefault(RetrofitClient.client.create(AdmApi::class.java))
) : BidAdm {

    override fun getAdm(callback: (Either<AdapterLoadError, String>) -> Unit) {
        XMediatorLogger.info(Category.prebidMobile) {
            "$logTag get adm with url $adm"
        }

        admRepository.getAdm(adm) { response ->
            when (response) {
                is Either.Success -> {
                    XMediatorLogger.info(Category.prebidMobile) {
                        // Only the logged copy is reshaped: common indentation is trimmed and
                        // newline characters are removed, so the VAST prints on one line.
                        val admVast = response.value.trimIndent().replace("\\n".toRegex(), "")
                        "$logTag bid adm vast $admVast"
                    }
                    // The callback gets the body exactly as received, not the flattened log copy.
                    callback(success(response.value))
                }

                is Either.Error -> {
                    XMediatorLogger.warning(Category.prebidMobile) {
                        "$logTag get adm with url $adm fail with error ${response.error.message}"
                    }
                    val error = AdapterLoadError.RequestFailed(100101, response.error.message)
                    callback(error(error))
                }
            }
        }
    }
}
