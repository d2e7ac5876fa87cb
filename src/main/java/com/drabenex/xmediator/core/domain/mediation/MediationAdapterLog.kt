/*
 * The log category for messages about mediation adapters.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.utils.logging.Category

internal object MediationAdapterLog {
    val TAG = Category("MEDIATION-ADAPTER")
}
