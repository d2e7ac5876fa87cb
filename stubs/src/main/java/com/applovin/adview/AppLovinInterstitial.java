// Stand-in for the AppLovin SDK's zone interstitial (not the real SDK): no network. preload() hands
// back, on the main looper, an ad for the zone asked for (an empty zone id gets failedToReceiveAd(204));
// show() plays it: displayed, clicked, hidden. A shown ad is used up.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

public class AppLovinInterstitial {
    private final String zoneId;
    private volatile AppLovinAd ad;

    public AppLovinInterstitial(Context context, String zoneId) {
        this.zoneId = zoneId;
    }

    public void preload(AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zoneId == null || zoneId.isEmpty()) {
                listener.failedToReceiveAd(204);
                return;
            }
            AppLovinAd loaded = () -> zoneId;
            ad = loaded;
            listener.adReceived(loaded);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    AppLovinAd takeAd() {
        AppLovinAd shown = ad;
        ad = null;
        if (shown == null) Log.w("AppLovinSdk", "No ad preloaded for zone " + zoneId);
        return shown;
    }

    public void show(Activity activity, AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = takeAd();
        if (shown == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(shown);
            clickListener.adClicked(shown);
            displayListener.adHidden(shown);
        });
    }
}
