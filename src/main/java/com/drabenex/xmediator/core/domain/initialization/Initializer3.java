/*
 * Starts initialization from an Activity with an application key and custom settings, and exposes
 * the current InitializationState.
 */
package com.drabenex.xmediator.core.domain.initialization;

import android.app.Activity;

import com.drabenex.xmediator.core.api.entities.InitResult;
import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.api.entities.MediationResult;
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface Initializer3 {

	InitializationState getState();

	/**
	 * Outcomes come back through callbacks rather than a return value: listener receives an
	 * InitResult, and mediationListener receives MediationResult values.
	 */
	void initialize(
		Activity activity,
		String applicationKey,
		InitSettings customSettings,
		Function1<? super InitResult, Unit> listener,
		Function1<? super MediationResult, Unit> mediationListener
	);

}
