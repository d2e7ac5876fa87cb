// Stand-in for the LevelPlay SDK's rewarded ad listener (not the real SDK): here it extends the
// interstitial listener, so both ads share one stand-in (LevelPlayFullscreenAd).
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

public interface LevelPlayRewardedAdListener extends LevelPlayInterstitialAdListener {
    void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo);
}
