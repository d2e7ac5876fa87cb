/*
 * Reads the device advertising ID on the IO dispatcher, since the Play services lookup blocks, and
 * returns an empty string when the ID is null.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdvertisingIdFetcher(private val context: Context) {

    suspend fun fetch(): String {
        return withContext(Dispatchers.IO) {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id.orEmpty()
        }
    }
}
