package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch;

import com.drabenex.xmediator.core.utils.logging.Category;

/**
 * Log category tag for host switch messages.
 */
public final class HostSwitchLogCategory {
    public static final Category TAG = new Category("HOST-SWITCH");
}
