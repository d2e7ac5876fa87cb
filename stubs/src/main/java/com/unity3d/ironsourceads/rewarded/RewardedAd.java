// Stand-in for the ironSource Ads SDK's loaded bidding rewarded ad (not the real SDK): shown once, on
// the main looper: shown, clicked, reward earned, dismissed; a second show gets
// onRewardedAdFailedToShow (400).
package com.unity3d.ironsourceads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.AdInfo;

public class RewardedAd {
    private final AdInfo adInfo;
    private volatile boolean ready = true;
    private volatile RewardedAdListener listener;

    RewardedAd(String instanceId) {
        adInfo = new AdInfo(instanceId);
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isReadyToShow() {
        return ready;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedAdListener listener = this.listener;
            if (listener == null) return;
            if (!wasReady) {
                listener.onRewardedAdFailedToShow(this, new IronSourceError(400, "Ad already shown"));
                return;
            }
            // The click and the reward fire with no user action or viewing, unlike in the real
            // SDK.
            listener.onRewardedAdShown(this);
            listener.onRewardedAdClicked(this);
            listener.onUserEarnedReward(this);
            listener.onRewardedAdDismissed(this);
        });
    }
}
