// Stand-in for the AppLovin SDK's ad click listener (not the real SDK).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
