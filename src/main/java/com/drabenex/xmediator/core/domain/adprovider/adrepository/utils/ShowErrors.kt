package com.drabenex.xmediator.core.domain.adprovider.adrepository.utils

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * The show error of the placeholder a repository result holds until an ad is taken from the cache.
 */
internal object ShowErrors {
    /**
     * One shared value; errorName "placeholder" tells it apart from other show failures.
     */
    val placeholderError: AdapterShowError = AdapterShowError.ShowFailed(errorName = "placeholder")
}
