/*
 * Derives a device identifier by hashing the ANDROID_ID secure setting with MD5 and returning the
 * digest as uppercase hex. It returns an empty string when the setting is empty or MD5 is
 * unavailable.
 */
package com.drabenex.xmediator.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal class DeviceInformation(
    private val context: Context
) {

    /**
     * Recomputed on every read, because nothing is cached.
     */
    val deviceId: String
        @SuppressLint("HardwareIds")
        get() {
            var deviceUUID =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (!TextUtils.isEmpty(deviceUUID)) {
                try {
                    val digester = MessageDigest.getInstance("MD5")
                    digester.update(deviceUUID.toByteArray())
                    val digest = digester.digest()
                    val hexString = StringBuilder()
                    for (aDigest in digest) {
                        // Masking with 0xFF turns a signed byte such as -1 into 255, so it prints
                        // as ff instead of ffffffff.
                        var h: String = Integer.toHexString(0xFF and aDigest.toInt())
                        // Pads single-digit values, so 0x0a becomes 0a, keeping 32 hex characters
                        // for the 16-byte digest.
                        while (h.length < 2) h = "0$h"
                        hexString.append(h)
                    }
                    deviceUUID = hexString.toString()
                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                    deviceUUID = ""
                }
            } else
                deviceUUID = ""

            return deviceUUID.uppercase()
        }
}
