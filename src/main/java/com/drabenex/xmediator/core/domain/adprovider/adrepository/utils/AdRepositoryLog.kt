/*
 * Adds the AD-REPOSITORY logging category, built anew on every access.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.utils

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.adRepository: Category
    get() = Category("AD-REPOSITORY")
