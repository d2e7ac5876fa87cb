// Stand-in for the ironSource Ads SDK's bidding rewarded ad request (not the real SDK): instance id and
// the ad markup (adm) of the won bid.
package com.unity3d.ironsourceads.rewarded;

public class RewardedAdRequest {
    final String instanceId;
    final String adm;

    private RewardedAdRequest(String instanceId, String adm) {
        this.instanceId = instanceId;
        this.adm = adm;
    }

    public static class Builder {
        private final String instanceId;
        private final String adm;

        public Builder(String instanceId, String adm) {
            this.instanceId = instanceId;
            this.adm = adm;
        }

        public RewardedAdRequest build() {
            return new RewardedAdRequest(instanceId, adm);
        }
    }
}
