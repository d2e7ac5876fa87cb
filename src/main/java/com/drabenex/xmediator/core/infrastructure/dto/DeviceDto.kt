/*
 * Captures device, screen, memory, network and web view details from DeviceInfo in a Gson-mapped
 * object. The factory copies each DeviceInfo property, in order, into the constructor. After that
 * the private fields are read only through equals, hashCode, toString and serialization. equals
 * and hashCode cover the same 23 fields, so two objects with identical values compare and hash
 * alike and can serve as map or set keys.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.HashCombiner
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.IntHashCombiner
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.google.gson.annotations.SerializedName

/**
 * Only webViewPackage and webViewVersion may be null; every other field must be present. The JSON
 * key is the short name in each annotation, for example h and w for height and width.
 */
internal class DeviceDto(
        @SerializedName("country") private val country: String,
        @SerializedName("ua") private val ua: String,
        @SerializedName("device_type") private val deviceType: String,
        @SerializedName("orientation") private val orientation: String,
        @SerializedName("make") private val make: String,
        @SerializedName("model") private val model: String,
        @SerializedName("os") private val os: String,
        @SerializedName("osv") private val osv: String,
        @SerializedName("osvr") private val osvr: String,
        @SerializedName("hwv") private val hwv: String,
        @SerializedName("h") private val height: Int,
        @SerializedName("w") private val width: Int,
        @SerializedName("ppi") private val ppi: Int,
        @SerializedName("ifa") private val ifa: String,
        @SerializedName("x_ifa") private val xifa: String,
        @SerializedName("connection_type") private val connectionType: String,
        @SerializedName("memory_total") private val memoryTotal: Int,
        @SerializedName("memory_free") private val memoryFree: Int,
        @SerializedName("memory_threshold") private val memoryThreshold: Int,
        @SerializedName("language") private val language: String,
        @SerializedName("web_view_package") private val webViewPackage: String?,
        @SerializedName("web_view_version") private val webViewVersion: String?,
        @SerializedName("carrier") private val carrier: String
) {

    /**
     * Starts from country times 31, then passes each field in constructor order through
     * HashCombiner for strings or IntHashCombiner for ints, always with multiplier 31 and the
     * running result. A field added to the class needs a step here and a branch in equals so that
     * the two stay consistent.
     */
    override fun hashCode(): Int {
        var result = country.hashCode() * 31
        result = HashCombiner.combine(ua, result, 31)
        result = HashCombiner.combine(deviceType, result, 31)
        result = HashCombiner.combine(orientation, result, 31)
        result = HashCombiner.combine(make, result, 31)
        result = HashCombiner.combine(model, result, 31)
        result = HashCombiner.combine(os, result, 31)
        result = HashCombiner.combine(osv, result, 31)
        result = HashCombiner.combine(osvr, result, 31)
        result = HashCombiner.combine(hwv, result, 31)
        result = IntHashCombiner.combine(height, result, 31)
        result = IntHashCombiner.combine(width, result, 31)
        result = IntHashCombiner.combine(ppi, result, 31)
        result = HashCombiner.combine(ifa, result, 31)
        result = HashCombiner.combine(xifa, result, 31)
        result = HashCombiner.combine(connectionType, result, 31)
        result = IntHashCombiner.combine(memoryTotal, result, 31)
        result = IntHashCombiner.combine(memoryFree, result, 31)
        result = IntHashCombiner.combine(memoryThreshold, result, 31)
        result = HashCombiner.combine(language, result, 31)
        // The nullable web view fields are folded in directly: the field's hash is added, using 0
        // when null, and the sum is multiplied by 31. A null webViewPackage therefore leaves just
        // result * 31.
        result = (result + (webViewPackage?.hashCode() ?: 0)) * 31
        result = (result + (webViewVersion?.hashCode() ?: 0)) * 31
        // carrier is added last, with no multiply after it, which ends the chain.
        result = (result + carrier.hashCode())
        return result
    }

    /**
     * Checks identity, then type, then every field in constructor order, returning false at the
     * first difference. The when has no else, so falling through all branches means all 23 fields
     * matched.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is DeviceDto -> return false
            country != other.country -> return false
            ua != other.ua -> return false
            deviceType != other.deviceType -> return false
            orientation != other.orientation -> return false
            make != other.make -> return false
            model != other.model -> return false
            os != other.os -> return false
            osv != other.osv -> return false
            osvr != other.osvr -> return false
            hwv != other.hwv -> return false
            height != other.height -> return false
            width != other.width -> return false
            ppi != other.ppi -> return false
            ifa != other.ifa -> return false
            xifa != other.xifa -> return false
            connectionType != other.connectionType -> return false
            memoryTotal != other.memoryTotal -> return false
            memoryFree != other.memoryFree -> return false
            memoryThreshold != other.memoryThreshold -> return false
            language != other.language -> return false
            webViewPackage != other.webViewPackage -> return false
            webViewVersion != other.webViewVersion -> return false
            carrier != other.carrier -> return false
        }

        return true
    }

    /**
     * Labels values with the property names rather than the JSON keys, except h and w, so log
     * output and the wire format use different names.
     */
    override fun toString(): String {
        return "DeviceDTO(country=$country, ua=$ua, deviceType=$deviceType, orientation=$orientation, " +
                "make=$make, model=$model, " +
                "os=$os, osv=$osv, osvr=$osvr, hwv=$hwv, h=$height, w=$width, ppi=$ppi, ifa=$ifa, xifa=$xifa, " +
                "connectionType=$connectionType, memoryTotal=$memoryTotal, memoryFree=$memoryFree, memoryThreshold=$memoryThreshold, " +
                "language=$language, webViewPackage=$webViewPackage, webViewVersion=$webViewVersion, carrier=$carrier)"
    }

    companion object DeviceDtoFactory {
        /**
         * Arguments are positional and must follow the constructor order exactly. Most
         * neighbouring parameters are Strings, so swapping two of them, such as osv and osvr,
         * would still compile but fill the wrong JSON keys.
         */
        fun fromTrackingDevice(device: DeviceInfo): DeviceDto = DeviceDto(
            device.country,
            device.ua,
            device.deviceType,
            device.orientation,
            device.make,
            device.model,
            device.os,
            device.osv,
            device.osvr,
            device.hwv,
            device.height,
            device.width,
            device.ppi,
            device.ifa,
            device.xifa,
            device.connectionType,
            device.memoryTotal,
            device.memoryFree,
            device.memoryThreshold,
            device.language,
            device.webViewPackage,
            device.webViewVersion,
            device.carrier
        )
    }
}
