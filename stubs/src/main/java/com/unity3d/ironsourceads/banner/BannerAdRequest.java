// Stand-in for the ironSource Ads SDK's bidding banner request (not the real SDK): context, instance id,
// the ad markup (adm) of the won bid and the size.
package com.unity3d.ironsourceads.banner;

import android.content.Context;

import com.unity3d.ironsourceads.AdSize;

public class BannerAdRequest {
    final Context context;
    final String instanceId;
    final String adm;

    private BannerAdRequest(Context context, String instanceId, String adm) {
        this.context = context;
        this.instanceId = instanceId;
        this.adm = adm;
    }

    public static class Builder {
        private final Context context;
        private final String instanceId;
        private final String adm;

        /**
         * The size is ignored here, unlike in the real SDK's request.
         */
        public Builder(Context context, String instanceId, String adm, AdSize size) {
            this.context = context;
            this.instanceId = instanceId;
            this.adm = adm;
        }

        public BannerAdRequest build() {
            return new BannerAdRequest(context, instanceId, adm);
        }
    }
}
