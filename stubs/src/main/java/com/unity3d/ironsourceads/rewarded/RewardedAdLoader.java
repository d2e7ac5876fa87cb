// Stand-in for the ironSource Ads SDK's bidding rewarded ad loader (not the real SDK): no network; calls
// back on the main looper with an ad for the instance id asked for, or onLoadFailed (code 204) when the
// instance id or the ad markup is empty.
package com.unity3d.ironsourceads.rewarded;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;

public class RewardedAdLoader {
    public static void loadAd(RewardedAdRequest request, RewardedAdLoaderListener listener) {
        IronSourceLoggerManager.api("RewardedAdLoader.loadAd " + request.instanceId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.instanceId == null || request.instanceId.isEmpty() || request.adm == null || request.adm.isEmpty()) {
                listener.onRewardedAdLoadFailed(new IronSourceError(204, "No fill without an instance id and ad markup"));
            } else {
                listener.onRewardedAdLoaded(new RewardedAd(request.instanceId));
            }
        });
    }
}
