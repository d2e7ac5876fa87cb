// Stand-in for the ironSource Ads SDK's ad info (not the real SDK): the instance id asked for and an
// ad id made for each loaded ad.
package com.unity3d.ironsourceads;

import java.util.UUID;

public class AdInfo {
    private final String instanceId;
    private final String adId = UUID.randomUUID().toString();

    /** Made by the stand-in loaders only. */
    public AdInfo(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getAdId() {
        return adId;
    }

    @Override
    public String toString() {
        return "instanceId=" + instanceId + ", adId=" + adId;
    }
}
