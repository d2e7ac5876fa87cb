// Stand-in for the ironSource SDK's logger type (not the real SDK): what IronSourceLoggerManager hands
// the SDK's log lines to.
package com.ironsource.mediationsdk.logger;

public abstract class IronSourceLogger {
    public enum IronSourceTag { API }

    abstract void log(IronSourceTag tag, String message, int level);
}
