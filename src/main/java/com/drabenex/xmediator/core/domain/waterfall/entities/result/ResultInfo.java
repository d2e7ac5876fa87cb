/*
 * Minimal contract for anything that carries an InternalLoadResult.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result;

public interface ResultInfo {
    InternalLoadResult getResult();
}
