/*
 * Holds the REMOTE-CONFIG logging category as a String from Category.constructor_impl.
 */
package com.drabenex.xmediator.core.infrastructure.datastore;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class RemoteConfigLogCategory {
    public static final String TAG = Category.constructor_impl("REMOTE-CONFIG");
}
