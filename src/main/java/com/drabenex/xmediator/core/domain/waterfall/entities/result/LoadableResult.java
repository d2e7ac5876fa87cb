/*
 * Result info that also exposes two Loadable instances, a first and a second.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

public interface LoadableResult
        extends ResultInfo {
    Loadable getFirstLoadable();

    Loadable getSecondLoadable();
}
