/*
 * Builds consent flags from a mediation parameter map. Absent or mistyped entries become null. The
 * first time an integer vendor id can be parsed, it is cached on the companion.
 */
package com.drabenex.xmediator.mediation.ironsource

private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val AC_VENDOR_ID_KEY = "ac_vendor_id"
private const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"

data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {
    companion object {

        /**
         * Shared by all calls. While no parsable value has been seen it stays null, and the next
         * createFrom tries again.
         */
        internal var acVendorId: Int? = null

        fun createFrom(params: Map<String, Any>): Consent {

            if (acVendorId == null) {
                acVendorId = getVendorId(params)
            }

            // Only real Boolean values count; a String such as "true" gives null.
            val isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean
            val doNotSell = params[KEY_DO_NOT_SELL] as? Boolean
            val economicArea = params[KEY_ECONOMIC_AREA]?.toString()

            return Consent(
                doNotSell = doNotSell,
                isChildDirected = isChildDirected,
                economicArea = economicArea,
            )
        }

        private fun getVendorId(params: Map<String, Any>): Int? {
            (params[AC_VENDOR_ID_KEY] as? String)?.let { return it.toIntOrNull() }
            return null
        }
    }
}
