/*
 * SettingsSync that reports syncing as disabled and whose sync returns Unit at once, never
 * suspending.
 */
package com.drabenex.xmediator.core.domain.initialization.settings;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class NoOpSettingsSync implements SettingsSync {

	public final boolean isSyncEnabled() {
		return false;
	}

	public final Object sync(Continuation<? super Unit> $completion) {
		return Unit.INSTANCE;
	}
}
