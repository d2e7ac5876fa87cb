package com.drabenex.xmediator.core.domain.initialization.utils;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class InitLog {
    /**
     * Log category tag for initialization messages.
     */
    public static final Category TAG = new Category("INIT");
}
