// Stand-in for the ironSource Ads SDK's loaded bidding interstitial (not the real SDK): shown once, on
// the main looper: shown, clicked, dismissed; a second show gets onInterstitialAdFailedToShow (400).
package com.unity3d.ironsourceads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.AdInfo;

public class InterstitialAd {
    private final AdInfo adInfo;
    private volatile boolean ready = true;
    private volatile InterstitialAdListener listener;

    InterstitialAd(String instanceId) {
        adInfo = new AdInfo(instanceId);
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isReadyToShow() {
        return ready;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Draws nothing and ignores the activity; shown, clicked and dismissed fire at once, whereas
     * the real SDK waits for the user to tap and close the ad.
     */
    public void show(Activity activity) {
        boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdListener listener = this.listener;
            if (listener == null) return;
            if (!wasReady) {
                listener.onInterstitialAdFailedToShow(this, new IronSourceError(400, "Ad already shown"));
                return;
            }
            listener.onInterstitialAdShown(this);
            listener.onInterstitialAdClicked(this);
            listener.onInterstitialAdDismissed(this);
        });
    }
}
