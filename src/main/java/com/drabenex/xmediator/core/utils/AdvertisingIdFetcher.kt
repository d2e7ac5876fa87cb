package com.drabenex.xmediator.core.utils

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Reads the device's advertising id from Google Play services; a null id becomes an empty string.
 * The call blocks, so callers run it off the main thread.
 */
internal class AdvertisingIdFetcher {
    /**
     * An empty string means no id. Errors from Play services propagate to the caller.
     */
    fun fetch(context: Context): String = AdvertisingIdClient.getAdvertisingIdInfo(context).id.orEmpty()
}
