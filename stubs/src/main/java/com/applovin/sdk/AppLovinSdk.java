// Stand-in for the AppLovin SDK's entry class (not the real SDK): one instance per process; its
// debuggers are screens of the real SDK, here they only log that they were opened. initialize()
// takes the SDK key and who mediates it and reports, on the main looper, that the SDK is ready (a
// blank key is refused: the SDK stays uninitialized and the listener is not called). Like the SDK,
// which fetches its configuration first, it is ready a moment after the call, not at the next turn
// of the main looper: networks that start it together all find it not yet initialized.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static final long STARTUP_MILLIS = 300;
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private volatile boolean initialized;

    private AppLovinSdk() {
    }

    /**
     * The context goes unused here; the real SDK reads the app through it.
     */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(String sdkKey, String mediationProvider, String pluginVersion, SdkInitializationListener listener) {
        if (sdkKey == null || sdkKey.trim().isEmpty()) {
            Log.e("AppLovinSdk", "No SDK key given");
            return;
        }
        Log.i("AppLovinSdk", "Initializing for " + mediationProvider + " " + pluginVersion);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            initialized = true;
            listener.onSdkInitialized();
        }, STARTUP_MILLIS);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "Mediation debugger opened");
    }

    public void showCreativeDebugger() {
        Log.i("AppLovinSdk", settings.isCreativeDebuggerEnabled() ? "Creative debugger opened" : "Creative debugger is disabled");
    }

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }
}
