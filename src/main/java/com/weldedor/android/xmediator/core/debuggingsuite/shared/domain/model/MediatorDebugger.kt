package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/**
 * The debugger a mediator opens, found by the prefix of the mediator's adapter classname.
 */
enum class MediatorDebugger(val className: String) {
    /**
     * MAX is matched on the applovin adapter package, not on its own name.
     */
    MAX("com.drabenex.xmediator.mediation.applovin"),
    LEVELPLAY("com.drabenex.xmediator.mediation.levelplay"),
    FAIRBID("com.drabenex.xmediator.mediation.fairbid"),
    ADMOB("com.drabenex.xmediator.mediation.google_ads"),
    X3M("com.drabenex.xmediator.core"),
}
