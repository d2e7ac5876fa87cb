// Stand-in for the login SDK's analytics settings (com.privonor.android.login.util.AnalyticsUtils): which
// SDK and game engine report through it.
package com.privonor.android.login.util;

public final class AnalyticsUtils {
    private static volatile String sdk;
    private static volatile String sdkVersion;
    private static volatile String gameEngine;
    private static volatile String gameEngineVersion;

    private AnalyticsUtils() {}

    public static void setSdk(String value) { sdk = value; }

    public static void setSdkVersion(String value) { sdkVersion = value; }

    public static void setGameEngine(String value) { gameEngine = value; }

    public static void setGameEngineVersion(String value) { gameEngineVersion = value; }
}
