// Stand-in for the ironSource Ads SDK's bidding banner loader (not the real SDK): no network; calls back
// on the main looper with a banner view for the instance id asked for, or onBannerAdLoadFailed (code
// 204) when the instance id or the ad markup is empty.
package com.unity3d.ironsourceads.banner;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;

public class BannerAdLoader {
    public static void loadAd(BannerAdRequest request, BannerAdLoaderListener listener) {
        IronSourceLoggerManager.api("BannerAdLoader.loadAd " + request.instanceId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.instanceId == null || request.instanceId.isEmpty() || request.adm == null || request.adm.isEmpty()) {
                listener.onBannerAdLoadFailed(new IronSourceError(204, "No fill without an instance id and ad markup"));
            } else {
                listener.onBannerAdLoaded(new BannerAdView(request.context, request.instanceId));
            }
        });
    }
}
