package com.drabenex.xmediator.core.domain.adprovider.adrepository.utils

import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * The impression error of a cached banner that came without a view.
 */
internal object EmptyCacheErrors {
    /**
     * One shared value; its errorName identifies this case.
     */
    val showFailed: ShowError = ShowError.ShowFailed(errorName = "empty_cache")
}
