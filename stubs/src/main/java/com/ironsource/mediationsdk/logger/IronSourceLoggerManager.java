// Stand-in for the ironSource SDK's logger manager (not the real SDK): the stand-in ironSource,
// ironSource Ads and LevelPlay classes log each API call made to them (e.g. "setConsent true") to
// every logger added here.
package com.ironsource.mediationsdk.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSourceLoggerManager {
    private static final IronSourceLoggerManager instance = new IronSourceLoggerManager();
    private final List<IronSourceLogger> loggers = new CopyOnWriteArrayList<>();

    public static IronSourceLoggerManager getLogger() {
        return instance;
    }

    public void addLogger(IronSourceLogger logger) {
        loggers.add(logger);
    }

    /** Called by the stand-in SDK classes only. */
    public static void api(String message) {
        for (IronSourceLogger logger : instance.loggers) logger.log(IronSourceLogger.IronSourceTag.API, message, 1);
    }
}
