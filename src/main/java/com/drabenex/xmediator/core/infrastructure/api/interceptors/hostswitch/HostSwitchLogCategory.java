/*
 * Holds the HOST-SWITCH logging category as a String from Category.constructor_impl.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class HostSwitchLogCategory {
    public static final String TAG = Category.constructor_impl("HOST-SWITCH");
}
