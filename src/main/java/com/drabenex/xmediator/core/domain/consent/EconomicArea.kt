/*
 * Gives an economic area string its own type, kept inline by @JvmInline.
 */
package com.drabenex.xmediator.core.domain.consent

@JvmInline
value class EconomicArea(val value: String)
