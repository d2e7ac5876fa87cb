// Stand-in for the LevelPlay SDK's impression data (not the real SDK): auction id, format ("banner",
// "interstitial", "rewarded_video"), revenue and network of the displayed ad.
package com.unity3d.mediation.impression;

public class LevelPlayImpressionData {
    private final String auctionId;
    private final String adFormat;
    private final Double revenue;
    private final String adNetwork;

    /** Made by the stand-in LevelPlay only. */
    public LevelPlayImpressionData(String auctionId, String adFormat, Double revenue, String adNetwork) {
        this.auctionId = auctionId;
        this.adFormat = adFormat;
        this.revenue = revenue;
        this.adNetwork = adNetwork;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    @Override
    public String toString() {
        return "auctionId=" + auctionId + ", adFormat=" + adFormat + ", revenue=" + revenue + ", adNetwork=" + adNetwork;
    }
}
