// Stand-in for the LevelPlay SDK's ad info (not the real SDK): the ad unit and format asked for, an
// auction id made for each ad and the serving network (this stand-in, "ironSource"). The revenue is
// not a market price: it is a fixed function of the ad unit id, 0.001 to 0.010 per impression.
package com.unity3d.mediation;

import java.util.UUID;

public class LevelPlayAdInfo {
    private final String adUnitId;
    final String adFormat;
    private final String auctionId = UUID.randomUUID().toString();

    /** Made by the stand-in ad classes only. */
    public LevelPlayAdInfo(String adUnitId, String adFormat) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public double getRevenue() {
        return (1 + Math.floorMod(String.valueOf(adUnitId).hashCode(), 10)) / 1000.0;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdNetwork() {
        return "ironSource";
    }

    @Override
    public String toString() {
        return "adUnitId=" + adUnitId + ", adFormat=" + adFormat + ", auctionId=" + auctionId + ", revenue=" + getRevenue();
    }
}
