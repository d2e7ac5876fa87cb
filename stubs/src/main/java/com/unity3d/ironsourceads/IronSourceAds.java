// Stand-in for the ironSource Ads SDK's entry class (not the real SDK): init calls its listener back on
// the main looper, success for any app key and onInitFailed (code 400) for an empty one; consent and
// metadata are logged to IronSourceLoggerManager, as is every call.
package com.unity3d.ironsourceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;

public class IronSourceAds {
    public enum AdFormat { BANNER, INTERSTITIAL, REWARDED }

    public static void init(Context context, InitRequest request, InitListener listener) {
        IronSourceLoggerManager.api("init " + request);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.appKey == null || request.appKey.isEmpty()) {
                listener.onInitFailed(new IronSourceError(400, "Empty app key"));
            } else {
                listener.onInitSuccess();
            }
        });
    }

    public static void setConsent(boolean consent) {
        IronSourceLoggerManager.api("setConsent " + consent);
    }

    public static void setMetaData(String key, String value) {
        IronSourceLoggerManager.api("setMetaData " + key + "=" + value);
    }
}
