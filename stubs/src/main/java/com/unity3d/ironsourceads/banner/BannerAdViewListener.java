// Stand-in for the ironSource Ads SDK's banner view listener (not the real SDK).
package com.unity3d.ironsourceads.banner;

public interface BannerAdViewListener {
    void onBannerAdClicked(BannerAdView bannerAdView);

    void onBannerAdShown(BannerAdView bannerAdView);
}
