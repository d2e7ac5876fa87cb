// Stand-in for the AppLovin MAX ad (not the real SDK): what a loaded MAX ad tells about itself.
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getRevenuePrecision();

    String getCreativeId();

    String getFormat();

    String getSize();

    String getPlacement();

    String getNetworkName();

    String getNetworkPlacement();

    String getAdReviewCreativeId();

    String getWaterfall();

    String getBidInfo();
}
