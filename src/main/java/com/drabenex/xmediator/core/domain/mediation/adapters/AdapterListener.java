/*
 * Single callback that receives adapter events as untyped Objects.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters;

public interface AdapterListener {
	void onEvent(Object e);
}
