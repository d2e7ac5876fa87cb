// Stand-in for the AppLovin SDK's entry class (not the real SDK): one instance per process; its
// debuggers are screens of the real SDK, here they only log that they were opened.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "Mediation debugger opened");
    }

    public void showCreativeDebugger() {
        Log.i("AppLovinSdk", settings.isCreativeDebuggerEnabled() ? "Creative debugger opened" : "Creative debugger is disabled");
    }
}
