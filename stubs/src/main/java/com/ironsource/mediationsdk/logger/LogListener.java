// Stand-in for the ironSource SDK's log callback (not the real SDK): receives each line a b logger lets
// through.
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int level);
}
