/*
 * Defines the MEDIATION-ADAPTER logging tag, built through Category.constructor_impl.
 */
package com.drabenex.xmediator.core.domain.mediation;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class MediationAdapterLog {
    public static final String TAG = Category.constructor_impl("MEDIATION-ADAPTER");
}
