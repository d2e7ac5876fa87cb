// Stand-in for the ironSource SDK's listener-backed logger (not the real SDK; the project names it b):
// hands every line at or above its level to the listener.
package com.ironsource.mediationsdk.logger;

public class b extends IronSourceLogger {
    private final LogListener listener;
    private final int level;

    public b(LogListener listener, int level) {
        this.listener = listener;
        this.level = level;
    }

    @Override
    void log(IronSourceTag tag, String message, int level) {
        if (level >= this.level) listener.onLog(tag, message, level);
    }
}
