package com.drabenex.xmediator.core.domain.adprovider.adrepository.utils

import android.app.Application
import com.drabenex.xmediator.core.api.Banner

internal class BannerRequestContext(val context: Application) {
    /**
     * Starts null and is set later; a null size means no banner size has been chosen.
     */
    var size: Banner.Size? = null

    /**
     * The chosen size, else the one the device's screen suits: Tablet from 600dp on, Phone below.
     */
    @JvmName("detectSize")
    fun getSize(): Banner.Size = size
        ?: if (context.resources.configuration.smallestScreenWidthDp >= 600) Banner.Size.Tablet else Banner.Size.Phone
}
