package com.drabenex.xmediator.core.domain.mediation;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class MediationAdapterLog {
    public static final Category TAG = new Category("MEDIATION-ADAPTER");
}
