/*
 * Joins a label and a value into one string, with no separator between them.
 */
package com.drabenex.xmediator.consent.infrastructure

internal fun format(label: String, value: String): String = label + value
