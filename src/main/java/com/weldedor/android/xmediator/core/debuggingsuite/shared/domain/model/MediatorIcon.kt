package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

import androidx.annotation.DrawableRes
import com.drabenex.xmediator.core.R

/**
 * The drawable shown for a mediator; FairBid and unknown mediators have no logo of their own.
 */
enum class MediatorIcon(@DrawableRes val resourceName: Int) {
    MAX(R.drawable.com_weldedor_drawable_mediator_max),
    LEVELPLAY(R.drawable.com_weldedor_drawable_mediator_levelplay),
    /**
     * FairBid shares the not-supported image with NONE, so the two look the same in lists.
     */
    FAIRBID(R.drawable.com_weldedor_drawable_baseline_image_not_supported),
    ADMOB(R.drawable.com_weldedor_drawable_mediator_admob),
    X3M(R.drawable.com_weldedor_drawable_mediator_x3m),
    NONE(R.drawable.com_weldedor_drawable_baseline_image_not_supported),
}
