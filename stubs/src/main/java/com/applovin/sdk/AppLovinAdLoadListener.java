// Stand-in for the AppLovin SDK's ad load listener (not the real SDK).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
