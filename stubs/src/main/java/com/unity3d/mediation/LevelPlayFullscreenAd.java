// Stand-in for the LevelPlay SDK's full-screen ads (not the real SDK), the part LevelPlayInterstitialAd
// and LevelPlayRewardedAd share. No network: loadAd() calls back on the main looper with an ad for the
// ad unit asked for, or onAdLoadFailed (code 204) when the ad unit id is empty or the ad's eCPM (see
// LevelPlayAdInfo) is under the bid floor; showAd() plays the loaded ad: displayed, impression (to
// LevelPlay's impression listeners), clicked, (rewarded,) closed; with nothing loaded,
// onAdDisplayFailed (code 400).
package com.unity3d.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import java.util.function.Consumer;

public abstract class LevelPlayFullscreenAd<L extends LevelPlayInterstitialAdListener> {
    private final String adUnitId;
    private final String adFormat;
    private final double bidFloor;
    private volatile L listener;
    private volatile LevelPlayAdInfo loaded;

    protected LevelPlayFullscreenAd(String adUnitId, String adFormat, double bidFloor) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.bidFloor = bidFloor;
    }

    protected void reward(L listener, LevelPlayAdInfo adInfo) {
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public void loadAd() {
        post(l -> {
            LevelPlayAdInfo info = new LevelPlayAdInfo(adUnitId, adFormat);
            if (adUnitId == null || adUnitId.isEmpty() || info.getRevenue() * 1000 < bidFloor) {
                l.onAdLoadFailed(new LevelPlayAdError(204, "No fill for ad unit " + adUnitId));
            } else {
                loaded = info;
                l.onAdLoaded(info);
            }
        });
    }

    public void showAd(Activity activity, String placementName) {
        LevelPlayAdInfo info = loaded;
        loaded = null;
        post(l -> {
            if (info == null) {
                l.onAdDisplayFailed(new LevelPlayAdError(400, "No ad loaded for ad unit " + adUnitId), new LevelPlayAdInfo(adUnitId, adFormat));
            } else {
                l.onAdDisplayed(info);
                LevelPlay.impression(info);
                // Every shown ad is clicked in this stub, unlike the real SDK, which calls
                // onAdClicked only when the user taps the ad.
                l.onAdClicked(info);
                reward(l, info);
                l.onAdClosed(info);
            }
        });
    }

    private void post(Consumer<L> callbacks) {
        new Handler(Looper.getMainLooper()).post(() -> {
            L l = listener;
            if (l != null) callbacks.accept(l);
        });
    }
}
