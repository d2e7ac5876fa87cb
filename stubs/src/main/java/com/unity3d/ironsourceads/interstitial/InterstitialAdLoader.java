// Stand-in for the ironSource Ads SDK's bidding interstitial ad loader (not the real SDK): no network; calls
// back on the main looper with an ad for the instance id asked for, or onLoadFailed (code 204) when the
// instance id or the ad markup is empty.
package com.unity3d.ironsourceads.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;

public class InterstitialAdLoader {
    public static void loadAd(InterstitialAdRequest request, InterstitialAdLoaderListener listener) {
        IronSourceLoggerManager.api("InterstitialAdLoader.loadAd " + request.instanceId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.instanceId == null || request.instanceId.isEmpty() || request.adm == null || request.adm.isEmpty()) {
                listener.onInterstitialAdLoadFailed(new IronSourceError(204, "No fill without an instance id and ad markup"));
            } else {
                listener.onInterstitialAdLoaded(new InterstitialAd(request.instanceId));
            }
        });
    }
}
