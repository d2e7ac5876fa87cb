/*
 * Suspending settings sync in Continuation form, plus a flag telling whether syncing is enabled.
 */
package com.drabenex.xmediator.core.domain.initialization.settings;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SettingsSync {
	Object sync(Continuation<? super Unit> continuation);

	boolean isSyncEnabled();
}
