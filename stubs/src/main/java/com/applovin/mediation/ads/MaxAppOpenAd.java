// Stand-in for the AppLovin MAX app open ad (not the real SDK): see MaxFullscreenAd for how it loads
// and shows.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd extends MaxFullscreenAd {
    public MaxAppOpenAd(String adUnitId) {
        super(adUnitId, "APP_OPEN");
    }

    public void setListener(MaxAdListener listener) {
        listen(listener);
    }
}
