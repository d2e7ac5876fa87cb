// Stand-in for the AppLovin MAX error (not the real SDK).
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    int getMediatedNetworkErrorCode();

    String getMediatedNetworkErrorMessage();

    String getWaterfall();

    String getErrorInfo();
}
