// Stand-in for the AppLovin MAX interstitial ad (not the real SDK): see MaxFullscreenAd for how it
// loads and shows.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId, "INTERSTITIAL");
    }

    public void setListener(MaxAdListener listener) {
        listen(listener);
    }
}
