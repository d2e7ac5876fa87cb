// Stand-in for the LevelPlay SDK's rewarded ad (not the real SDK): loads and shows as LevelPlayFullscreenAd
// says, calling onAdRewarded before onAdClosed.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayFullscreenAd;

public class LevelPlayRewardedAd extends LevelPlayFullscreenAd<LevelPlayRewardedAdListener> {
    public LevelPlayRewardedAd(String adUnitId, Config config) {
        super(adUnitId, "rewarded_video", config.bidFloor);
    }

    @Override
    protected void reward(LevelPlayRewardedAdListener listener, LevelPlayAdInfo adInfo) {
        // The reward carries no name or amount here, unlike LevelPlay's, which gives the ad unit's
        // configured reward.
        listener.onAdRewarded(new LevelPlayReward(), adInfo);
    }

    public static class Config {
        final double bidFloor;

        private Config(double bidFloor) {
            this.bidFloor = bidFloor;
        }

        public static class Builder {
            private double bidFloor;

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Config build() {
                return new Config(bidFloor);
            }
        }
    }
}
