/*
 * Keeps a stack of Robolectric activity controllers, whose bottom entry comes from start. Each
 * step idles the main looper, then launches whatever the top activity started or pops a finishing
 * top, repeating until neither happens. requests ties each launched activity to the
 * IntentForResult that started it, so its result can be delivered when it finishes. resumed
 * records which launched activities reached resume and must be paused and stopped. start must run
 * before runUntil or runFor, because step peeks at the top of the stack.
 */
package com.privonor.android.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the device's part under Robolectric: runs the main thread, starts the activities that the
 * top activity starts (pausing it meanwhile), and hands a finished activity's result back to its
 * caller. An activity of another app (an intent without a component, e.g. a browser) is left at
 * once, as if its user came straight back.
 */
public final class ActivityDriver {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    private final Set<Activity> resumed = new HashSet<>();

    public <T extends Activity> T start(Class<T> activityClass) {
        final ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        stack.push(controller);
        return controller.get();
    }

    /** Runs until the condition holds; fails after the timeout. */
    public void runUntil(BooleanSupplier done, long timeoutMillis) {
        // The condition is checked after each step and before the deadline test, so a condition
        // met on the last step still passes; with a 15000 ms timeout, a condition that never holds
        // fails after about 15 s of 5 ms sleeps.
        final long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out after " + timeoutMillis + " ms");
            sleep();
        }
    }

    /** Runs for a while, for checks that something does not happen. */
    public void runFor(long millis) {
        final long end = System.currentTimeMillis() + millis;
        // With millis of zero or less, no step runs at all.
        while (System.currentTimeMillis() < end) {
            step();
            sleep();
        }
    }

    private void step() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            final Activity top = stack.peek().get();
            final ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            // A launch is handled before a finish, and the bottom activity is never popped even
            // when finishing, because stack.size() must exceed 1.
            changed = started != null || (top.isFinishing() && stack.size() > 1);
            if (started != null) launch(started);
            else if (changed) finishTop();
        }
    }

    private void launch(ShadowActivity.IntentForResult started) {
        final ActivityController<? extends Activity> caller = stack.peek();
        caller.pause();
        final ComponentName component = started.intent.getComponent();
        // An intent without a component is answered at once: a request with a non-negative code
        // gets RESULT_CANCELED, and the paused caller is resumed.
        if (component == null) {
            if (started.requestCode >= 0)
                shadowOf(caller.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            caller.resume();
            return;
        }
        final Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Only create runs here, so an activity that finishes in onCreate is pushed but never
        // started or resumed, and the next pass of step's loop pops it.
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, started.intent).create();
        stack.push(controller);
        requests.put(controller.get(), started);
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
            resumed.add(controller.get());
        }
    }

    private void finishTop() {
        final ActivityController<? extends Activity> child = stack.pop();
        final ShadowActivity.IntentForResult request = requests.remove(child.get());
        final ActivityController<? extends Activity> caller = stack.peek();
        // The result is delivered before the caller resumes, matching a device, where
        // onActivityResult comes before onResume.
        if (request.requestCode >= 0)
            shadowOf(caller.get()).receiveResult(request.intent, shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
        if (resumed.remove(child.get()))
            child.pause().stop();
        child.destroy();
        caller.resume();
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }
}
