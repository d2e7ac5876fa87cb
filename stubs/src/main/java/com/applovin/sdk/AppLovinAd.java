// Stand-in for the AppLovin SDK's ad (not the real SDK): an ad served for a zone.
package com.applovin.sdk;

public interface AppLovinAd {
    String getZoneId();
}
