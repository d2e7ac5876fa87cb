/*
 * Runs a Kotlin block on the Android main thread. A new Handler on the main looper is created for
 * each call, and the block is posted to it. The call returns at once, and the block runs later
 * even when the caller is already on the main thread.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions;

import android.os.Handler;
import android.os.Looper;

import com.drabenex.xmediator.core.utils.logging.Category;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainThreadKt {
  public static final Category TAG = new Category("ADAPTER-LOADER");
  
  public static final void runOnMainThread(Function0<Unit> paramFunction0) {
    (new Handler(Looper.getMainLooper())).post(() -> invokeFunction(paramFunction0));
  }
  
  public static final void invokeFunction(Function0 paramFunction0) {
    paramFunction0.invoke();
  }
}
