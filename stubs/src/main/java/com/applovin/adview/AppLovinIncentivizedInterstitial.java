// Stand-in for the AppLovin SDK's incentivized (rewarded) interstitial (not the real SDK): no network.
// preload() hands back, on the main looper, an ad for the zone asked for (an empty zone id gets
// failedToReceiveAd(204)); show() plays it as a user who watches to the end: displayed, playback
// began, clicked, reward verified, playback ended (100%, fully watched), hidden.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial extends AppLovinInterstitial {
    public AppLovinIncentivizedInterstitial(String zoneId) {
        super(null, zoneId);
    }

    public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = takeAd();
        if (shown == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
            clickListener.adClicked(shown);
            rewardListener.userRewardVerified(shown, new HashMap<>());
            playbackListener.videoPlaybackEnded(shown, 100.0, true);
            displayListener.adHidden(shown);
        });
    }
}
